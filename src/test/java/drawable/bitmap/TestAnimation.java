package drawable.bitmap;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A 20x20 animation of 10 frames at 10 fps whose image asset a.png, red, shows from frame 5. */
public class TestAnimation {
    /**
     * ip 5 and op 10 keep the image layer from frame 5 on; at fr 10 that is the last half second
     * of one.
     */
    static final String JSON = "{\"v\":\"5.5.2\",\"fr\":10,\"ip\":0,\"op\":10,\"w\":20,\"h\":20,"
            + "\"assets\":[{\"id\":\"i\",\"w\":20,\"h\":20,\"u\":\"\",\"p\":\"a.png\"}],"
            + "\"layers\":[{\"ty\":2,\"refId\":\"i\",\"ind\":1,\"ip\":5,\"op\":10,\"st\":0,\"ks\":{}}]}";

    /** Loads the animation from dir, writing a.png there first when withImage. */
    public static AnimationPlayer load(File dir, boolean withImage) throws IOException {
        if (withImage) {
            Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            // The file takes the name in the asset's p field, inside the same dir whose path
            // create gets.
            try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
                red.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        AnimationPlayer player = AnimationPlayer.create(dir.getPath(), JSON);
        player.setView(new View(RuntimeEnvironment.getApplication()));
        player.refresh();
        return player;
    }
}
