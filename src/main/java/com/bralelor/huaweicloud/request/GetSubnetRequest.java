/*
 * Extends BusiRequest with a networkIds string, and Lombok generates its accessors.
 */
package com.bralelor.huaweicloud.request;

import lombok.Data;

@Data
public class GetSubnetRequest extends BusiRequest{
    private String networkIds;
}
