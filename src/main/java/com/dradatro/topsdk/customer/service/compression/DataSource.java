/*
 * Describes an input that can be opened as a file stream, named by its path, and closed.
 */
package com.dradatro.topsdk.customer.service.compression;

import java.io.FileInputStream;
import java.io.IOException;

public interface DataSource {

  FileInputStream open() throws IOException;

  String getPath();

  void close();
}
