/*
 * Receives the stages of a compression run: start, then an output file or a failure.
 */
package com.dradatro.topsdk.customer.service.compression;

import java.io.File;

public interface CompressCallback {

  void onStart();

  void onSuccess(File file);

  void onFailure();
}
