/*
 * Keeps at most one open FileInputStream per instance. Open closes any earlier stream before
 * opening a new one, and close releases it.
 */
package com.dradatro.topsdk.customer.service.compression;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class FileSource implements DataSource {

  private FileInputStream stream;

  @Override
  public final void close() {
    if (stream != null) {
      // Close errors are ignored, and the field is cleared either way, so the next open starts
      // fresh.
      try {
        stream.close();
      } catch (IOException e) {
      } finally {
        stream = null;
      }
    }
  }

  @Override
  public final FileInputStream open() throws IOException {
    // Ensure any previously opened stream is closed.
    close();
    // The cast requires this object to be an ImageCompressor.Builder.LocalFileSource, and the
    // stream reads that object's file field.
    ImageCompressor.Builder.LocalFileSource source = (ImageCompressor.Builder.LocalFileSource) this;
    return stream = new FileInputStream(source.file);
  }
}
