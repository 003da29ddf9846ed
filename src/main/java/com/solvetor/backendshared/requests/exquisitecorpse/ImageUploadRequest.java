/*
 * Upload request that carries image bytes as a Base64 string, so they travel in the serialized
 * request. Reading them back decodes once and caches the result.
 */
package com.solvetor.backendshared.requests.exquisitecorpse;

import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.backendshared.requests.BaseRequest;
import com.solvetor.utils.string.StringUtils;

public class ImageUploadRequest extends BaseRequest {

   public static final int ERROR_ALREADY_EXISTS = 1000;
   public static final int NO_METADATA = 1001;
   public static final int IMAGE_NOT_FOUND = 1002;

   private static final String IMAGE_ID_SEPARATOR = "&";

   private String imageData;

   private String imageId;
   /**
    * Transient, so the decoded copy is not serialized alongside the encoded string.
    */
   private transient byte[] decodedImageData;

   public ImageUploadRequest(String imageId, byte[] imageData)
   {
      this.imageId = imageId;
      this.imageData = StringUtils.encodeBase64(imageData);
   }

   public ImageUploadRequest()
   {
   }

   public String getImageId()
   {
      return imageId;
   }

   public byte[] getImageData()
   {
      // Decodes only on the first call and returns the cached array after that; the result is null
      // while imageData is null.
      if(decodedImageData == null)
      {
         if(imageData != null)
         {
            decodedImageData = StringUtils.decodeBase64(imageData);
         }
      }

      return decodedImageData;
   }

   public static String getCompleteImageId(DrawingSettings drawingSettings)
   {
      StringBuilder builder = new StringBuilder();

      for(String parentImageId : drawingSettings.getParentImageIds())
      {
         if(builder.length() == 0)
         {
            builder.append(parentImageId);
         }
         else
         {
            builder.append(IMAGE_ID_SEPARATOR);
            builder.append(parentImageId);
         }
      }

      // The image's own ID always follows a separator: parents "a" and "b" with ID "c" give
      // "a&b&c", and no parents give "&c".
      builder.append(IMAGE_ID_SEPARATOR);
      builder.append(drawingSettings.getImageId());

      return builder.toString();
   }
}
