/*
 * Extends BusiRequest with one imageType string, and Lombok generates its accessors.
 */
package com.bralelor.huaweicloud.request;

import lombok.Data;

@Data
public class GetImageRequest extends BusiRequest {
    private String imageType;
}
