/*
 * Thin wrappers over the VPC client that create, list, update and delete VPCs. Each method wraps
 * its arguments in the matching SDK request and makes one call. It returns the VPC from the
 * response body, or nothing for delete. Exceptions thrown by the client propagate unchanged.
 */
package com.bralelor.huaweicloud.utils;

import com.huaweicloud.sdk.vpc.v2.VpcClient;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcRequest;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcRequestBody;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcResponse;
import com.huaweicloud.sdk.vpc.v2.model.DeleteVpcRequest;
import com.huaweicloud.sdk.vpc.v2.model.ListVpcsRequest;
import com.huaweicloud.sdk.vpc.v2.model.ListVpcsResponse;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcRequest;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcRequestBody;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcResponse;
import com.huaweicloud.sdk.vpc.v2.model.Vpc;

import java.util.List;

public class VpcUtil {
  public static Vpc createVpc(VpcClient vpcClient, CreateVpcOption createVpcOption) {
    CreateVpcResponse response = vpcClient.createVpc(
      new CreateVpcRequest().withBody(new CreateVpcRequestBody().withVpc(createVpcOption))
    );

    return response.getVpc();
  }

  /**
   * Sends the list request without filters, so the result is whatever one default call returns.
   */
  public static List<Vpc> listVpcs(VpcClient vpcClient) {
    ListVpcsResponse response = vpcClient.listVpcs(
      new ListVpcsRequest()
    );
    return response.getVpcs();
  }

  public static void deleteVpc(VpcClient vpcClient, String vpcId) {
    vpcClient.deleteVpc(
      new DeleteVpcRequest().withVpcId(vpcId)
    );
  }

  public static Vpc updateVpc(VpcClient vpcClient, String vpcId, UpdateVpcOption updateVpcOption) {
    // vpcId selects the VPC to change, and updateVpcOption carries the new field values.
    UpdateVpcResponse response = vpcClient.updateVpc(
      new UpdateVpcRequest().withVpcId(vpcId).withBody(new UpdateVpcRequestBody().withVpc(updateVpcOption))
    );
    return response.getVpc();
  }
}
