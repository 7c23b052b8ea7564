/*
 * Shrinks an image file and saves it as a JPEG in the app cache. Builder collects the context,
 * source and listener, and launch runs compress on the calling thread. compress first reads only
 * the bounds, then picks a power-of-two sample size so the longest side ends up at MAX_SIDE or
 * below. It then decodes the sampled bitmap and writes it at quality 80. The listener gets
 * onStart, then either onSuccess with the new file or onFailure.
 */
package com.dradatro.topsdk.customer.service.compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 图片压缩：按最长边缩小后以 JPEG 写入缓存目录
 */
public final class ImageCompressor {

  /**
   * 压缩后最长边不超过的像素
   */
  private static final int MAX_SIDE = 1280;

  private final Context context;
  private final FileSource source;
  private final CompressCallback listener;

  private ImageCompressor(Builder builder) {
    context = builder.context;
    source = builder.source;
    listener = builder.listener;
  }

  private void compress() {
    if (listener != null) {
      listener.onStart();
    }
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A bounds-only decode reads width and height without allocating pixels, which is why the
      // source is opened a second time for the real decode.
      options.inJustDecodeBounds = true;
      InputStream in = source.open();
      BitmapFactory.decodeStream(in, null, options);
      source.close();
      // A zero or negative size means the decoder did not recognise the data as an image.
      if (options.outWidth <= 0 || options.outHeight <= 0) {
        throw new IllegalArgumentException("not an image: " + source.getPath());
      }
      int sampleSize = 1;
      // The sample size doubles until the longest side divided by it is at most 1280. For
      // 4000x3000: 4000/1 and 4000/2 are too large, 4000/4=1000 fits, so sampleSize is 4 and the
      // bitmap is about 1000x750.
      while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
        sampleSize *= 2;
      }
      options = new BitmapFactory.Options();
      options.inSampleSize = sampleSize;
      Bitmap bitmap = BitmapFactory.decodeStream(source.open(), null, options);
      source.close();
      if (bitmap == null) {
        throw new IllegalArgumentException("not an image: " + source.getPath());
      }
      // The timestamp gives each run its own file name; nothing here deletes the file.
      File out = new File(context.getCacheDir(), "top_compress_" + System.currentTimeMillis() + ".jpg");
      FileOutputStream stream = new FileOutputStream(out);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
      stream.close();
      // The bitmap is recycled as soon as it is written, freeing its pixels before onSuccess runs.
      bitmap.recycle();
      if (listener != null) {
        listener.onSuccess(out);
      }
    } catch (Exception e) {
      // Decode and write failures close the source and report onFailure instead of throwing to the
      // caller.
      source.close();
      if (listener != null) {
        listener.onFailure();
      }
    }
  }

  public static final class Builder {

    private final Context context;
    private FileSource source;
    private CompressCallback listener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder load(File file) {
      source = new LocalFileSource(file);
      return this;
    }

    public Builder setCompressListener(CompressCallback listener) {
      this.listener = listener;
      return this;
    }

    public void launch() {
      new ImageCompressor(this).compress();
    }

    /**
     * Source backed by a local File; its absolute path appears in the "not an image" messages.
     */
    static final class LocalFileSource extends FileSource {

      final File file;

      LocalFileSource(File file) {
        this.file = file;
      }

      @Override
      public String getPath() {
        return file.getAbsolutePath();
      }
    }
  }
}
