package app.drawable;

import android.graphics.drawable.Drawable;

public class LoadingAnimationDrawable extends Drawable {
}
