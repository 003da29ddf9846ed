/*
 * Carries a drawing image as Base64 text, so the serialized response holds only a string.
 * getImageData decodes the text on its first call and caches the bytes in a transient field, which
 * Java serialization leaves out.
 */
package com.solvetor.backendshared.responses.exquisitecorpse;

import com.solvetor.backendshared.responses.BaseResponse;
import com.solvetor.utils.string.StringUtils;

public class DrawingResponse extends BaseResponse
{
    private String imageData;

    private transient byte[] decodedImageData;

    /* ---------------------------------- Constructors ---------------------------------------------- */

    public DrawingResponse(byte[] image)
    {
        super();

        // A null image leaves imageData null, so getImageData later returns null.
        if (image != null)
        {
            imageData = StringUtils.encodeBase64(image);
        }
    }

    public DrawingResponse()
    {
        super();
    }

    /* ---------------------------------- Getters ------------------------------------------------- */

    public byte[] getImageData()
    {
        if (decodedImageData == null && imageData != null)
        {
            decodedImageData = StringUtils.decodeBase64(imageData);
        }

        return decodedImageData;
    }
}
