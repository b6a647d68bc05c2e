/*
 * Static entry points that build Glide requests for gallery items (ImageEntity and GroupEntity),
 * choosing the size bound, crop or fit, rotation by the entity's orientation, placeholder and
 * error drawable for each kind of view. init must run first: it fills the static size limits from
 * the screen, and until then every size is 0. Most loaders sign requests with the entity's
 * signature key, and rotated entities go through RotateTransform or CenterCropRotateTransform. The
 * thumbnail loaders share unloadablePaths: their failure callbacks add existing files that failed
 * to decode, and later calls show the error drawable without a request.
 */
package app.imageload;

import com.bumptech.glide.load.MultiTransformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.photoview.PhotoView;
import com.prisario.gallery.view.subscaleview.ImageSource;
import com.prisario.gallery.view.subscaleview.ScaleImageView;

import util.FileUtils;
import util.MainHandler;
import util.ScreenUtils;

import i9.BlurTransformation;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.resources.DrawableIds;

import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.signature.ObjectKey;

import app.gallery.EntityTextHelper;

public abstract class ImageLoader {

    /**
     * A quarter of the screen width, set in init; used as the square override for small thumbnails
     * and their fallback retries.
     */
    private static int thumbSizeSmall;

    /**
     * A third of the screen width; the square override for group thumbnails in
     * loadGroupThumbCached.
     */
    private static int thumbSizeMedium;

    // Paths that exist on disk but failed to load; they get the error drawable directly
    private static final Set unloadablePaths = new HashSet();

    /**
     * Decode bounds set by init: screen width capped at 720 and screen height capped at 1280.
     */
    private static int maxWidth;
    private static int maxHeight;
    /**
     * Same value as maxWidth; the square override used for videos.
     */
    private static int overrideWidth;
    /**
     * Screen width capped at 600; the upper bound used by loadImageFit.
     */
    private static int thumbMaxWidth;

    /**
     * Scales the size down to fit inside maxWidth by maxHeight while keeping the aspect ratio;
     * sizes already inside come back unchanged. With bounds of 720 by 1280, a 1440 by 1280 image
     * gives scale max(2.0, 1.0) = 2.0 and so 720 by 640.
     */
    public static int[] computeFitSize(int width, int height) {
        if (width <= 0 || height <= 0 || width > maxWidth || height > maxHeight) {
            int[] size = new int[2];
            if (width > 0 && height > 0) {
                float scale = Math.max(width / (float) maxWidth, height / (float) maxHeight);
                size[0] = (int) (width / scale);
                size[1] = (int) (height / scale);
                return size;
            }
            // A zero or negative side leaves no ratio to keep, so a square of the shorter bound is
            // returned, 720 by 720 with the bounds above.
            int shorterBound = Math.min(maxWidth, maxHeight);
            size[1] = shorterBound;
            size[0] = shorterBound;
            return size;
        }
        return new int[]{width, height};
    }

    /**
     * Cancels any pending load for the view and frees its resource; skipped for a destroyed
     * activity, where Glide.with rejects the call.
     */
    public static void clearImage(BaseActivity baseActivity, ImageView imageView) {
        if (!baseActivity.isDestroyed()) {
            try {
                Glide.with(baseActivity).clear(imageView);
            } catch (Exception unused) {
            }
        }
    }

    /**
     * Background shown behind rounded loads. The rounded loaders pass it the same radius they pass
     * to RoundedCorners.
     */
    public static GradientDrawable createRoundedBackground(int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(-2829100);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }

    /**
     * Must run before any load. With a 1080 by 2340 screen: maxWidth 720, maxHeight 1280,
     * thumbMaxWidth 600, overrideWidth 720, thumbSizeSmall 270, thumbSizeMedium 360.
     */
    public static void init(Context context) {
        maxWidth = Math.min(ScreenUtils.getScreenWidth(context), 720);
        maxHeight = Math.min(ScreenUtils.getScreenHeight(context), 1280);
        thumbMaxWidth = Math.min(ScreenUtils.getScreenWidth(context), 600);
        overrideWidth = maxWidth;
        thumbSizeSmall = ScreenUtils.getScreenWidth(context) / 4;
        thumbSizeMedium = ScreenUtils.getScreenWidth(context) / 3;
    }

    /**
     * Blocking decode: submit().get() waits for the bitmap, so this has to run off the main
     * thread, where Glide refuses get. The size comes from computeFitSize, and rotation is applied
     * to the decoded bitmap, so at 90 degrees the returned sides are swapped. Any failure,
     * including interruption, returns null.
     */
    public static Bitmap loadBitmapSync(Context context, ImageEntity imageEntity) {
        try {
            int[] fitSize = computeFitSize(imageEntity.getWidth(), imageEntity.getHeight());
            return (Bitmap) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).asBitmap().load(imageEntity.getPath()).override(fitSize[0], fitSize[1])).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).transform(new RotateTransform(imageEntity.getOrientation()))).signature(new ObjectKey(imageEntity.getSignatureKey()))).submit(fitSize[0], fitSize[1]).get();
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Blurred group cover: the orientation goes to BlurTransformation instead of a separate
     * RotateTransform, and the square override caps decoding at the shorter of maxWidth and
     * maxHeight, 720 on the screen described at init.
     */
    public static void loadGroupThumb(Context context, GroupEntity groupEntity, ImageView imageView) {
        try {
            String path = groupEntity.getPath();
            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).transform(new BlurTransformation(100, groupEntity.getOrientation()))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).dontAnimate()).signature(new ObjectKey(groupEntity.getSignatureKey()))).override(Math.min(maxWidth, maxHeight))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
        } catch (Exception unused) {
        }
    }

    public static void loadGroupImage(Context context, GroupEntity groupEntity, ImageView imageView) {
        try {
            String path = groupEntity.getPath();
            // Unrotated covers get the square override; the rotated branch sets none, so its size
            // comes from the ImageView's measured size.
            if (groupEntity.getOrientation() == 0) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).dontAnimate()).signature(new ObjectKey(groupEntity.getSignatureKey()))).override(Math.min(maxWidth, maxHeight))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).dontAnimate()).signature(new ObjectKey(groupEntity.getSignatureKey()))).transform(new RotateTransform(groupEntity.getOrientation()))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Full-size load chosen by EntityTextHelper: needsPlainLoad items get a bare request with no
     * cache strategy, signature, rotation or error drawable; animated items go to an
     * AnimatableImageTarget without rotation; everything else is rotated by orientation with no
     * size override.
     */
    public static void loadImageFull(Context context, ImageEntity imageEntity, ImageView imageView) {
        try {
            if (EntityTextHelper.needsPlainLoad(imageEntity)) {
                Glide.with(context).load(imageEntity.getPath()).into(imageView);
            } else if (EntityTextHelper.isAnimated(imageEntity)) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(new AnimatableImageTarget(imageView) {
                    @Override
                    protected void setResource(Object resource) {
                        showDrawable((Drawable) resource, null);
                    }

                    // The placeholder and a cleared view come through here too, so the animation
                    // starts only for Animatable results.
                    public void showDrawable(Drawable drawable, Transition transition) {
                        imageView.setImageDrawable(drawable);
                        // This start runs whether or not AppConfig.animationEnabled is set; the
                        // base class still stops the drawable in onStop and onLoadCleared.
                        if (drawable instanceof Animatable) {
                            ((Animatable) drawable).start();
                        }
                    }
                });
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).transform(new RotateTransform(imageEntity.getOrientation()))).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Viewer load. Non-image entries go straight into scaleImageView, fitted within the
     * overrideWidth square with the video error drawable. Images are decoded within maxWidth by
     * maxHeight at IMMEDIATE priority into a SimpleTarget that hands the result to scaleImageView
     * by drawable type, and animated images that fail there are moved to photoView.
     */
    public static void loadPhotoView(final Context context, final ImageEntity imageEntity, final ScaleImageView scaleImageView, final PhotoView photoView) {
         String path;
        try {
            path = imageEntity.getPath();
            if (!imageEntity.isImage()) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).priority(Priority.IMMEDIATE)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).override(overrideWidth)).placeholder(DrawableIds.placeholder)).centerInside()).error(DrawableIds.videoError)).into(scaleImageView);
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).priority(Priority.IMMEDIATE)).override(maxWidth, maxHeight)).centerInside()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        showDrawable((Drawable) resource, transition);
                    }

                    public void showDrawable(Drawable drawable, Transition transition) {
                        // Animated drawables are set on the view and started directly; only still
                        // bitmaps take the setImage route below.
                        if (drawable instanceof Animatable) {
                            scaleImageView.setImageDrawable(drawable);
                            ((Animatable) drawable).start();
                        } else if ((drawable instanceof BitmapDrawable)) {
                            // Orientation and signature key are set on the scale view before
                            // setImage is called.
                            scaleImageView.setOrientation(imageEntity.getOrientation());
                            scaleImageView.setSignatureKey(imageEntity.getSignatureKey());
                            // When subsampling is unsupported the decoded bitmap is the only
                            // source; otherwise the file's uri is passed together with the decoded
                            // bitmap.
                            if (imageEntity.isSubsamplingUnsupported()) {
                                scaleImageView.setImage(ImageSource.cachedBitmap(((BitmapDrawable) drawable).getBitmap()));
                                return;
                            }
                            ImageSource uri = ImageSource.uri(imageEntity.getPath());
                            ImageSource cachedBitmap = ImageSource.cachedBitmap(((BitmapDrawable) drawable).getBitmap());
                            scaleImageView.setImage(uri, cachedBitmap);
                        } else {
                            ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).transform(new RotateTransform(imageEntity.getOrientation()))).into(scaleImageView);
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // Animated images that fail here are shown in the PhotoView instead
                        if (EntityTextHelper.isAnimated(imageEntity)) {
                            // Posted to the main thread, because the view swap and the new load
                            // must not run inside Glide's Target callback, where Glide rejects
                            // starting a request.
                            MainHandler.getInstance().post(() -> {
                                scaleImageView.setVisibility(View.GONE);
                                photoView.setVisibility(View.VISIBLE);
                                photoView.setAnimatedMode(true);
                                ImageLoader.loadImageFull(context, imageEntity, photoView);
                            });
                        } else {
                            // Other images fall through to SimpleTarget's default handling, which
                            // leaves both views as they are.
                            super.onLoadFailed(drawable);
                        }
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Grid thumbnail: a square at thumbSizeSmall in RGB_565. A path already in unloadablePaths
     * gets the image or video error drawable without a request. Otherwise one of three
     * AnimatableImageTarget branches runs by orientation and kind, and each branch's failure
     * handler either retries an animated item as a plain load or records an existing file that
     * failed to decode.
     */
    public static void loadImageThumb(final Context context, final ImageEntity imageEntity, final ImageView imageView) {
         String path;

        try {
            path = imageEntity.getPath();
            // Short-circuit for files that failed earlier; this also skips the placeholder.
            if (unloadablePaths.contains(path)) {
                imageView.setImageResource(imageEntity.isImage() ? DrawableIds.imageError : DrawableIds.videoError);
                return;
            }
            // Shared base for the three branches; each branch adds its cropping or rotation and
            // its error drawable.
            RequestBuilder request = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(thumbSizeSmall)).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder));
            // Rotated items use the image error drawable even when the entity is a video.
            if (imageEntity.getOrientation() != 0) {
                ((RequestBuilder) ((RequestBuilder) request.transform(new CenterCropRotateTransform(imageEntity.getOrientation()))).error(DrawableIds.imageError)).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // super shows the error drawable and drops any stored Animatable before
                        // the fallback runs.
                        super.onLoadFailed(drawable);
                        if (EntityTextHelper.isAnimated(imageEntity)) {
                            // The retry is posted so it starts after this callback returns; it has
                            // no centerCrop, no rotation and no custom target, so an animated file
                            // that failed above is loaded plainly into the view at thumbSizeSmall.
                            MainHandler.getInstance().post(() -> {
                                try {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(ImageLoader.getThumbSizeSmall())).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                                } catch (Exception unused) {
                                }
                            });
                        } else if (FileUtils.exists(path)) {
                            // Only paths that still exist are recorded, so a deleted file is not
                            // marked; the next loadImageThumb for this path returns at the check
                            // near the top.
                            ImageLoader.getUnloadablePaths().add(path);
                        }
                    }
                });
            } else if (imageEntity.isImage()) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.placeholder(DrawableIds.placeholder)).centerCrop()).error(DrawableIds.imageError)).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // Same failure handling as the rotated branch, after super has shown
                        // imageError.
                        super.onLoadFailed(drawable);
                        if (EntityTextHelper.isAnimated(imageEntity)) {
                            MainHandler.getInstance().post(() -> {
                                try {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(ImageLoader.getThumbSizeSmall())).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                                } catch (Exception unused) {
                                }
                            });
                        } else if (FileUtils.exists(path)) {
                            ImageLoader.getUnloadablePaths().add(path);
                        }
                    }
                });
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.placeholder(DrawableIds.placeholder)).centerCrop()).error(DrawableIds.videoError)).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        // Same fallback as the other branches, so a failed retry here shows
                        // imageError rather than videoError.
                        super.onLoadFailed(drawable);
                        if (EntityTextHelper.isAnimated(imageEntity)) {
                            MainHandler.getInstance().post(() -> {
                                try {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(ImageLoader.getThumbSizeSmall())).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                                } catch (Exception unused) {
                                }
                            });
                        } else if (FileUtils.exists(path)) {
                            ImageLoader.getUnloadablePaths().add(path);
                        }
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Group cover in the grid: the same scheme as loadImageThumb but at thumbSizeMedium, with
     * animation detected by path through isAnimatedPath. The error drawable is set on the shared
     * request, so both branches show imageError.
     */
    public static void loadGroupThumbCached(final Context context, final GroupEntity groupEntity, final ImageView imageView) {
        final String path;
        try {
            path = groupEntity.getPath();
            if (unloadablePaths.contains(path)) {
                imageView.setImageResource(DrawableIds.imageError);
                return;
            }
            RequestBuilder request = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(thumbSizeMedium)).signature(new ObjectKey(groupEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError));
            // Only the unrotated branch has a failure handler; rotated covers that fail are
            // neither retried nor added to unloadablePaths.
            if (groupEntity.getOrientation() == 0) {
                ((RequestBuilder) request.centerCrop()).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                        // Fallback retry at thumbSizeMedium, posted out of the callback like the
                        // others.
                        if (EntityTextHelper.isAnimatedPath(path)) {
                            MainHandler.getInstance().post(() -> {
                                try {
                                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(ImageLoader.getThumbSizeMedium())).signature(new ObjectKey(groupEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                                } catch (Exception unused) {
                                }
                            });
                        } else if (FileUtils.exists(path)) {
                            ImageLoader.getUnloadablePaths().add(path);
                        }
                    }
                });
            } else {
                ((RequestBuilder) request.transform(new CenterCropRotateTransform(groupEntity.getOrientation()))).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Plain view load: GIFs are decoded as GIF with no other options; rotated items are bounded by
     * maxWidth by maxHeight and rotated; unrotated images take the view's size, while videos are
     * fitted within the overrideWidth square.
     */
    public static void loadImageSimple(Context context, ImageEntity imageEntity, ImageView imageView) {
        try {
            String path = imageEntity.getPath();
            if (EntityTextHelper.isGif(imageEntity)) {
                Glide.with(context).asGif().load(path).into(imageView);
            } else if (imageEntity.getOrientation() != 0) {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).override(maxWidth, maxHeight)).centerInside()).dontAnimate()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).transform(new RotateTransform(imageEntity.getOrientation()))).error(DrawableIds.imageError)).into(imageView);
            } else {
                // Base shared by the image and video branches below; only the video branch adds a
                // size bound.
                RequestBuilder request = ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey())));
                if (imageEntity.isImage()) {
                    ((RequestBuilder) request.error(DrawableIds.imageError)).into(imageView);
                } else {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(overrideWidth)).centerInside()).error(DrawableIds.videoError)).into(imageView);
                }
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Fit-to-view load with one square bound: the view's width capped at thumbMaxWidth. A view not
     * yet laid out has width 0, so the cap itself is used; with thumbMaxWidth 600, width 0 gives
     * 600, 900 gives 600 and 300 gives 300.
     */
    public static void loadImageFit(Context context, ImageEntity imageEntity, ImageView imageView) {
        int targetSize = Math.min(imageView.getWidth(), thumbMaxWidth);
        if (targetSize == 0) {
            targetSize = thumbMaxWidth;
        }
        try {
            // Animated items go to loadUrlImage, which sizes at thumbSizeSmall and ignores
            // targetSize.
            if (EntityTextHelper.isAnimated(imageEntity)) {
                loadUrlImage(context, imageEntity.getPath(), imageEntity.getOrientation(), imageEntity.getSignatureKey(), imageView);
            } else if (imageEntity.getOrientation() == 0) {
                RequestBuilder request = ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).signature(new ObjectKey(imageEntity.getSignatureKey()))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
                // Images are cropped to fill the square, videos are fitted inside it.
                if (imageEntity.isImage()) {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(targetSize)).centerCrop()).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                } else {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(targetSize)).centerInside()).placeholder(DrawableIds.placeholder)).error(DrawableIds.videoError)).into(imageView);
                }
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).transform(new CenterCropRotateTransform(imageEntity.getOrientation()))).override(targetSize)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * radius feeds both the background drawable and RoundedCorners. Both branches use AnimatableImageTarget,
     * so animated results start and stop with the target.
     */
    public static void loadImageRounded(Context context, ImageEntity imageEntity, int radius, ImageView imageView) {
        try {
            // The rounded background serves as placeholder, so the slot shows the same corner
            // shape while loading; the error drawable is shared by both branches.
            RequestBuilder request = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).signature(new ObjectKey(imageEntity.getSignatureKey()))).placeholder(ImageLoader.createRoundedBackground(radius))).error(DrawableIds.imageError));
            if (imageEntity.getOrientation() == 0) {
                // Without rotation the crop fills the target first, and RoundedCorners then cuts
                // the corners of the cropped bitmap by radius.
                request.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)))).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else {
                // MultiTransformation runs in order: rotate, then crop to the target, then round,
                // so the corners are cut on the final rotated and cropped bitmap, not on the
                // source.
                request.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RotateTransform(imageEntity.getOrientation()), new CenterCrop(), new RoundedCorners(radius)))).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Group counterpart of loadImageRounded, with the same placeholder, error drawable and
     * transformation order, keyed by the group's signature.
     */
    public static void loadGroupRounded(Context context, GroupEntity groupEntity, int radius, ImageView imageView) {
        try {
            String path = groupEntity.getPath();
            RequestBuilder request = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).signature(new ObjectKey(groupEntity.getSignatureKey()))).placeholder(ImageLoader.createRoundedBackground(radius))).error(DrawableIds.imageError));
            if (groupEntity.getOrientation() == 0) {
                request.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)))).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            } else {
                // Rotation comes first here as well, so cropping uses the rotated proportions.
                request.apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new RotateTransform(groupEntity.getOrientation()), new CenterCrop(), new RoundedCorners(radius)))).into(new AnimatableImageTarget(imageView) {

                    @Override
                    protected void setResource(Object resource) {
                        applyDrawable((Drawable) resource);
                    }

                    protected void applyDrawable(Drawable drawable) {
                        imageView.setImageDrawable(drawable);
                    }
                });
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Small load without a signature key, so its cache entries do not follow changes to the
     * entity's key. Unrotated images take the view's size, videos the overrideWidth square, and
     * rotated items use RotateTransform with no bound.
     */
    public static void loadImageThumbSmall(Context context, ImageEntity imageEntity, ImageView imageView) {
        try {
            if (imageEntity.getOrientation() == 0) {
                RequestBuilder request = ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
                if (imageEntity.isImage()) {
                    ((RequestBuilder) ((RequestBuilder) request.placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                } else {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(overrideWidth)).placeholder(DrawableIds.placeholder)).error(DrawableIds.videoError)).into(imageView);
                }
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).transform(new RotateTransform(imageEntity.getOrientation()))).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Loads an app resource id into the view; any exception is swallowed.
     */
    public static void loadResource(Context context, int resId, ImageView imageView) {
        try {
            Glide.with(context).load(resId).into(imageView);
        } catch (Exception unused) {
        }
    }

    /**
     * Resource shown through BlurTransformation(20) with dontAnimate, so no crossfade is applied.
     */
    public static void loadResourceBlur(Context context, int resId, ImageView imageView) {
        try {
            ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(resId).transform(new BlurTransformation(20))).dontAnimate()).into(imageView);
        } catch (Exception unused) {
        }
    }

    /**
     * Height-driven load: the bound is the view height capped at maxHeight, and a view of height 0
     * uses min(maxHeight, 600), which is 600 when maxHeight is 1280. Neither of this method's own
     * requests carries a signature.
     */
    public static void loadImageByHeight(Context context, ImageEntity imageEntity, ImageView imageView) {
        int targetSize = Math.min(imageView.getHeight(), maxHeight);
        if (targetSize == 0) {
            targetSize = Math.min(maxHeight, 600);
        }
        try {
            // Animated items go to loadUrlImage at thumbSizeSmall, ignoring targetSize.
            if (EntityTextHelper.isAnimated(imageEntity)) {
                loadUrlImage(context, imageEntity.getPath(), imageEntity.getOrientation(), imageEntity.getSignatureKey(), imageView);
            } else if (imageEntity.getOrientation() == 0) {
                RequestBuilder request = ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC));
                // Images and videos are both fitted inside the bound; they differ only in the
                // error drawable.
                if (imageEntity.isImage()) {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(targetSize)).centerInside()).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
                } else {
                    ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) request.override(targetSize)).centerInside()).placeholder(DrawableIds.placeholder)).error(DrawableIds.videoError)).into(imageView);
                }
            } else {
                ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).transform(new CenterCropRotateTransform(imageEntity.getOrientation()))).override(targetSize)).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Small thumbnail at thumbSizeSmall, with the view's default scaling when unrotated; rotated
     * items are cropped and rotated, and show imageError even for videos.
     */
    public static void loadImageSmall(Context context, ImageEntity imageEntity, ImageView imageView) {
        try {
            // Base request; the placeholder is set before branching, so all three paths share it.
            RequestBuilder request = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(imageEntity.getPath()).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).signature(new ObjectKey(imageEntity.getSignatureKey()))).override(thumbSizeSmall)).placeholder(DrawableIds.placeholder);
            if (imageEntity.getOrientation() == 0) {
                if (imageEntity.isImage()) {
                    ((RequestBuilder) request.error(DrawableIds.imageError)).into(imageView);
                } else {
                    ((RequestBuilder) request.error(DrawableIds.videoError)).into(imageView);
                }
            } else {
                ((RequestBuilder) ((RequestBuilder) request.transform(new CenterCropRotateTransform(imageEntity.getOrientation()))).error(DrawableIds.imageError)).into(imageView);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Animation-capable load that loadImageFit and loadImageByHeight use for animated items:
     * RGB_565 at thumbSizeSmall, cropped and rotated by CenterCropRotateTransform when orientation
     * is nonzero, and shown through an AnimatableImageTarget.
     */
    public static void loadUrlImage(Context context, String path, int orientation, String signatureKey, ImageView imageView) {
        try {
            RequestBuilder request = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).format(DecodeFormat.PREFER_RGB_565)).override(thumbSizeSmall)).signature(new ObjectKey(signatureKey))).placeholder(DrawableIds.placeholder)).error(DrawableIds.imageError));
            if (orientation != 0) {
                // The transformed builder replaces request, so the target below receives the
                // rotation.
                request = ((RequestBuilder) ((RequestBuilder) request.transform(new CenterCropRotateTransform(orientation))).error(DrawableIds.imageError));
            }
            request.into(new AnimatableImageTarget(imageView) {
                @Override
                protected void setResource(Object resource) {
                    showDrawable((Drawable) resource, null);
                }

                public void showDrawable(Drawable drawable, Transition transition) {
                    imageView.setImageDrawable(drawable);
                    // As in loadImageFull, this starts the drawable regardless of
                    // AppConfig.animationEnabled.
                    if ((drawable instanceof Animatable)) {
                        ((Animatable) drawable).start();
                    }
                }
            });
        } catch (Exception unused) {
        }
    }

    /**
     * 0 until init runs.
     */
    static int getThumbSizeSmall() {
        return thumbSizeSmall;
    }

    static int getThumbSizeMedium() {
        return thumbSizeMedium;
    }

    /**
     * Returns the live set, not a copy, so additions by callers are seen by the thumbnail checks.
     */
    static Set getUnloadablePaths() {
        return unloadablePaths;
    }
}
