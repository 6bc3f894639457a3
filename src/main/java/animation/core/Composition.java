package animation.core;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

/**
 * A parsed Lottie animation.
 */
public class Composition {

    final LottieComposition composition;

    Composition(LottieComposition composition) {
        this.composition = composition;
    }

    public static class Factory {

        /**
         * Parses the JSON text; null when it isn't a valid animation.
         */
        public static Composition fromJsonString(String json) {
            LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(json, null).getValue();
            return composition == null ? null : new Composition(composition);
        }
    }
}
