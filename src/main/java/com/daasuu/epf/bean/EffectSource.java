package com.daasuu.epf.bean;

import java.io.Serializable;

/**
 * The file an effect draws: its name (the extension picks gif, png or font handling) and its path
 * relative to the effect's temp path.
 */
public class EffectSource implements Serializable {

    /**
     * Both fields are filled by deserialization; the class has no setters.
     */
    private String filename;

    private String filepath;


    public String getFilename() {
        return filename;
    }

    public String getFilepath() {
        return filepath;
    }
}
