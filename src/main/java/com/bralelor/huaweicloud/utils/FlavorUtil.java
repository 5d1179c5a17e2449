/*
 * Looks up ECS flavors and formats a flavor's CPU and memory as a short label. Both methods are
 * static and keep no state.
 */
package com.bralelor.huaweicloud.utils;

import com.huaweicloud.sdk.ecs.v2.EcsClient;
import com.huaweicloud.sdk.ecs.v2.model.Flavor;
import com.huaweicloud.sdk.ecs.v2.model.ListFlavorsRequest;
import com.huaweicloud.sdk.ecs.v2.model.ListFlavorsResponse;

import org.apache.commons.lang3.StringUtils;

public class FlavorUtil {

  /**
   * 通过flavorId 获取flavor 信息
   *
   * @param ecsClient
   * @param flavorId
   * @return
   */
  public static Flavor getFlavorById(EcsClient ecsClient, String flavorId) {
    // 获取华为云所有的类型
    ListFlavorsResponse flavorsResponse = ecsClient.listFlavors(new ListFlavorsRequest());
    // 查看当前类型信息
    Flavor result = null;
    // Fetches the full flavor list on every call, scans it in order and returns the first id
    // match, or null when none matches.
    for (Flavor flavor : flavorsResponse.getFlavors()) {
      if (StringUtils.equals(flavorId, flavor.getId())) {
        result = flavor;
        break;
      }
    }
    return result;
  }

  public static String transInstanceDescription(Flavor flavor) {

    int ram = flavor.getRam();
    float mbPerGb = 1024f;
    // RAM is given in MB and rounded up to whole GB, so 2 vCPUs with 1536 MB gives "2vCPU 2GB".
    return flavor.getVcpus() + "vCPU " + (int) Math.ceil(ram / mbPerGb) + "GB";
  }
}
