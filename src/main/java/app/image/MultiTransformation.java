/*
 * Chains several Glide Transformations into one, feeding each output into the next step and
 * folding each step into the disk cache key in list order.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

/**
 * 多个转换合并
 */
public class MultiTransformation implements Transformation {

    private final Collection transformations;

    public MultiTransformation(Transformation... transformations) {
        // Zero transformations are rejected up front, so transform runs at least one step.
        if (transformations.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        // Arrays.asList wraps the varargs array without copying it.
        this.transformations = Arrays.asList(transformations);
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        for (Transformation t : (Collection<Transformation>) transformations) {
            t.updateDiskCacheKey(messageDigest);
        }
    }

    @Override
    public Resource transform(Context context, Resource resource, int width, int height) {
        Resource previous = resource;
        for (Transformation t : (Collection<Transformation>) transformations) {
            // With steps A then B: after A, the previous value is the input, which is kept; after
            // B, A's output is recycled unless B returned that same object.
            Resource transformed = t.transform(context, previous, width, height);
            // 回收中间结果，但不回收原始资源和本次的输出
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the same transformations appear in the same order.
        if (o instanceof MultiTransformation) {
            MultiTransformation other = (MultiTransformation) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
