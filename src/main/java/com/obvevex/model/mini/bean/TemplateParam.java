package com.obvevex.model.mini.bean;

/**
 * The template server's detail answer: code 0 with the template in data, or another code.
 */
public class TemplateParam {
    private int code;
    private TemplateBean data;

    /**
     * 0 means data holds the template. Any other code means it does not.
     */
    public int getCode() {
        return code;
    }

    public TemplateBean getData() {
        return data;
    }
}
