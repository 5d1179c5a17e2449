/*
 * Filters IMS images and converts them to the platform's F2CImage model. checkImage decides
 * whether an image is listed. It accepts only active images of the FusionCompute environment and,
 * when a type filter is given, only matching image types. toF2cImage maps an active image to
 * F2CImage, and getImageById fetches one image through the Glance-style API.
 */
package com.bralelor.huaweicloud.utils;

import com.bralelor.sdk.model.F2CImage;
import com.huaweicloud.sdk.ims.v2.ImsClient;
import com.huaweicloud.sdk.ims.v2.model.GlanceShowImageRequest;
import com.huaweicloud.sdk.ims.v2.model.GlanceShowImageResponse;
import com.huaweicloud.sdk.ims.v2.model.ImageInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class ImageUtil {
    private static String IMAGE_ENV_TYPE = "FusionCompute";

    public static Boolean checkImage(ImageInfo image, String imageType) {
        if (image.getStatus() != ImageInfo.StatusEnum.ACTIVE)
            return false;
        ImageInfo.VirtualEnvTypeEnum virtualEnvType = image.getVirtualEnvType();
        // virtualEnvType must be non-null here or this line throws.
        if(!(virtualEnvType.getValue().equalsIgnoreCase(IMAGE_ENV_TYPE))){
            return false;
        }
        // A null or empty filter accepts every image that passed the status and environment
        // checks.
        if(imageType==null || "".equals(imageType)){
            return true;
        }else {
            if(imageType!=null && !"".equals(imageType)) {
                List<String> type = null;
                // The filter is split on commas without trimming, and matching is exact and
                // case-sensitive, so "gold,private" accepts an image of type "private" but "gold,
                // private" does not.
                if(imageType.contains(",")){
                    type = Arrays.asList(imageType.split(","));
                }else{
                    type = Arrays.asList(imageType);
                }
                ImageInfo.ImagetypeEnum imagetype = image.getImagetype();
                if(imagetype!=null && type.contains(imagetype.getValue())) {
                    return true;
                }
            }
            return false;
        }
    }

    public static F2CImage toF2cImage(ImageInfo image, String region) {
        F2CImage result = null;
        // Returns null for any image that is not active.
        if (image.getStatus() == ImageInfo.StatusEnum.ACTIVE) {
            result = new F2CImage();
            result.setId(image.getId());
            result.setName(image.getName());
            result.setRegion(region);
            Date date = CommonUtil.string2Date(image.getCreatedAt(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The creation time is stored in whole seconds since the epoch.
            result.setCreated(date.getTime() / 1000);
        }
        return result;
    }

    public static GlanceShowImageResponse getImageById(ImsClient imsClient, String imageId) {
        return imsClient.glanceShowImage(new GlanceShowImageRequest().withImageId(imageId));
    }
}
