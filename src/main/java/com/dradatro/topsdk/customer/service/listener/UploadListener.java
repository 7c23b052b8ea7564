/*
 * Receives the result of an image upload: the image URL, or a failure.
 */
package com.dradatro.topsdk.customer.service.listener;

public interface UploadListener {

  // 图片上传成功
  void onSuccess(String imgUrl);

  // 图片上传失败
  void onFailure();
}
