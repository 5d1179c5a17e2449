/*
 * Adds a busiType string to IamRequest, with Lombok-generated accessors.
 */
package com.bralelor.huaweicloud.request;

import lombok.Data;

@Data
public class BusiRequest extends IamRequest {
    private String busiType;
}
