/*
 * Reads ECS servers into the platform's F2CInstance model and builds the CreateServers request for
 * launching a new server. buildInstance flattens a ServerDetail's zone, addresses and flavor into
 * an F2CInstance. buildCreateRequest turns a LaunchInstanceRequest into a PrePaidServer with
 * image, flavor, name, cloud-init user data, networks, disks, an optional elastic IP and billing
 * parameters. The helpers serverName, getCloudInitUserData, getContentFromStream and
 * getDefaultExtendparam are used only by buildCreateRequest. Nothing is kept between calls.
 */
package com.bralelor.huaweicloud.utils;

import com.bralelor.huaweicloud.request.LaunchInstanceRequest;
import com.bralelor.sdk.PluginException;
import com.bralelor.sdk.model.F2CInstance;
import com.huaweicloud.sdk.ecs.v2.EcsClient;
import com.huaweicloud.sdk.ecs.v2.model.CreateServersRequest;
import com.huaweicloud.sdk.ecs.v2.model.CreateServersRequestBody;
import com.huaweicloud.sdk.ecs.v2.model.ListServersDetailsRequest;
import com.huaweicloud.sdk.ecs.v2.model.ListServersDetailsResponse;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServer;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerDataVolume;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerEip;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerEipBandwidth;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerExtendParam;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerNic;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerPublicip;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerRootVolume;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerSecurityGroup;
import com.huaweicloud.sdk.ecs.v2.model.ServerAddress;
import com.huaweicloud.sdk.ecs.v2.model.ServerDetail;
import com.huaweicloud.sdk.ecs.v2.model.ServerFlavor;
import com.huaweicloud.sdk.ecs.v2.model.ShowServerRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ServerUtil {

  /**
   * Marker value of the request's float IP id that asks for a new elastic IP instead of binding an
   * existing one; an empty id is treated the same way.
   */
  public static final String newFloatIpStr = "NEW_FLOAT_IP";

  public static List<ServerDetail> listServersDetails(EcsClient ecsClient) {

    // Sends the list call with a default, empty request and returns the servers in its response.
    ListServersDetailsResponse response = ecsClient.listServersDetails(new ListServersDetailsRequest());
    return response.getServers();
  }

  public static ServerDetail showServer(EcsClient ecsClient, String serverId) {

    return ecsClient.showServer(new ShowServerRequest().withServerId(serverId)).getServer();
  }

  public static F2CInstance buildInstance(ServerDetail server) {

    String zone = server.getOsEXTAZAvailabilityZone();

    // The region is the zone minus its last character, so zone "cn-north-4a" gives region
    // "cn-north-4"; this relies on a one-letter zone suffix.
    String region = zone.substring(0, zone.length() - 1);

    F2CInstance f2CInstance = new F2CInstance();

    String name = server.getName();
    if (name == null || name.trim().length() == 0) {
      // 名称为空时使用ID，最多取前61位
      f2CInstance.setName(server.getId().substring(0, Math.min(61, server.getId().length())));
    } else {
      // Names longer than 64 characters are cut to 61 plus "...", giving exactly 64, so a
      // 70-character name becomes 64 while a 64-character name stays as is.
      if (name.length() > 64) {
        name = name.substring(0, 61) + "...";
      }
      f2CInstance.setName(name);
    }
    // AtomicReference holders are used because the lambdas below can only capture effectively
    // final locals.
    AtomicReference<String> atomicReferenceLocalIp = new AtomicReference<>(null);
    AtomicReference<String> atomicReferenceRemoteIp = new AtomicReference<>(null);
    List<String> ipArray = new ArrayList<>();
    Map<String, List<ServerAddress>> addressMap = server.getAddresses();
    addressMap.entrySet().stream().forEach(entry -> {
      List<ServerAddress> address = entry.getValue();
      if (address.size() > 0) {
        // 只获取IPV4
        address.stream().filter(addr -> StringUtils.equals("4", addr.getVersion())).forEach(addr -> {
          if (StringUtils.equals("fixed", addr.getOsEXTIPSType().getValue())) {
            String localIp = atomicReferenceLocalIp.get();
            // 取第一个内网地址
            if (localIp == null || localIp.trim().length() == 0) {
              atomicReferenceLocalIp.set(addr.getAddr());
            }
          }
          // Each floating address overwrites the previous one, so the last floating IPv4 seen
          // becomes the remote IP, while the local IP keeps the first fixed one.
          if (StringUtils.equals("floating", addr.getOsEXTIPSType().getValue())) {
            atomicReferenceRemoteIp.set(addr.getAddr());
          }
          ipArray.add(addr.getAddr());
        });
      }
    });

    ServerFlavor flavor = server.getFlavor();
    f2CInstance.setRegion(region);
    // Local and remote IP are set only when found, leaving the instance's own values otherwise.
    Optional.ofNullable(atomicReferenceLocalIp.get()).ifPresent(f2CInstance::setLocalIP);
    Optional.ofNullable(atomicReferenceRemoteIp.get()).ifPresent(f2CInstance::setRemoteIP);
    f2CInstance.setIpArray(ipArray);
    f2CInstance.setRegion(region);
    f2CInstance.setCreated(CommonUtil.string2Date(server.getCreated(), "yyyy-MM-dd'T'HH:mm:ss'Z'"));
    // createTime is the same instant as created, in milliseconds.
    f2CInstance.setCreateTime(f2CInstance.getCreated().getTime());
    f2CInstance.setImageId(server.getImage().getId());
    f2CInstance.setInstanceId(server.getId());
    f2CInstance.setInstanceUUID(server.getId());
    f2CInstance.setResourceId(server.getId());
    f2CInstance.setInstanceType(flavor.getName());
    f2CInstance.setInstanceTypeDescription(CommonUtil.transInstanceDescription(flavor));
    f2CInstance.setOs(server.getMetadata().get("image_name"));
    f2CInstance.setInstanceStatus(CommonUtil.toF2CInstanceStatus(server.getStatus()));
    String cpus = server.getFlavor().getVcpus();
    // Missing vCPU, RAM or disk strings count as 0; non-numeric values make parseInt throw
    // NumberFormatException.
    f2CInstance.setCpu(StringUtils.isEmpty(cpus) ? 0 : Integer.parseInt(cpus));
    String mem = server.getFlavor().getRam();
    int mems = StringUtils.isEmpty(mem) ? 0 : Integer.parseInt(mem);
    // RAM is in MB and divided with integer division, so 1536 MB becomes 1 here, unlike the
    // rounded-up label.
    f2CInstance.setMemory(mems / 1024);
    String disk = server.getFlavor().getDisk();
    int disks = StringUtils.isEmpty(disk) ? 0 : Integer.parseInt(disk);
    f2CInstance.setDisk(disks);
    f2CInstance.setZone(server.getOsEXTAZAvailabilityZone());
    f2CInstance.setProjectId(server.getTenantId());
    return f2CInstance;
  }

  /**
   * 默认按需计费（POSTPAID）参数
   */
  private static Map<String, Object> getDefaultExtendparam(String regionId) {
    // Builds the on-demand billing map that buildCreateRequest reads back. It has no period or
    // auto-renew entries, so those later resolve to 0 and FALSE.
    Map<String, Object> extendparam = new HashMap<>();
    extendparam.put("chargingMode", PrePaidServerExtendParam.ChargingModeEnum.POSTPAID.getValue());
    extendparam.put("regionID", regionId);
    return extendparam;
  }

  private static String serverName(String vmName) {

    // A null or blank name becomes "i-" plus the first 8 characters of a random UUID, which are
    // hex digits; any other name is returned unchanged.
    if (vmName == null || vmName.trim().length() == 0) {
      // 如果为空则采用 uuid的8位作为后缀
      vmName = "i-" + UUID.randomUUID().toString().substring(0, 8);
    }
    return vmName;
  }

  /**
   * Loads the bundled cloud-init script from the classpath, fills in the login user and password,
   * and returns it Base64 encoded as the server's user data.
   */
  private static String getCloudInitUserData(LaunchInstanceRequest lRequest) throws PluginException {

    String bootStrapCloudInitUserDataFileName = "openstackv2-create-user.sh";

    InputStream inputStream = ServerUtil.class.getClassLoader().getResourceAsStream(bootStrapCloudInitUserDataFileName);

    String cloudInitBootstrapUserData = getContentFromStream(inputStream);

    // 替换为平台需要的用户和密码
    cloudInitBootstrapUserData = cloudInitBootstrapUserData.replaceAll("USER_NAME", Matcher.quoteReplacement(lRequest.getLoginUser()));
    // quoteReplacement keeps "$" and "\" in the password literal instead of reading them as group
    // references; the login user fills both USER_NAME and GROUP_NAME.
    cloudInitBootstrapUserData = cloudInitBootstrapUserData.replaceAll("USER_PASSWORD", Matcher.quoteReplacement(lRequest.getLoginPassword()));
    cloudInitBootstrapUserData = cloudInitBootstrapUserData.replaceAll("GROUP_NAME", Matcher.quoteReplacement(lRequest.getLoginUser()));
    byte[] bytes = new byte[0];
    try {
      // UTF-8 is a standard charset that every Java platform must support, so this catch is not
      // expected to run.
      bytes = cloudInitBootstrapUserData.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new PluginException(e);
    }
    String strEncodedCloudInitBootstrapUserData = Base64.encodeBase64String(bytes);
    if (strEncodedCloudInitBootstrapUserData == null) {
      strEncodedCloudInitBootstrapUserData = "";
    }
    return strEncodedCloudInitBootstrapUserData;
  }

  /**
   * Reads the stream line by line and rejoins the lines with "\n". "\r\n" endings therefore become
   * "\n", and the result ends with a newline unless the stream is empty, which yields "". The
   * reader uses the platform default charset.
   */
  private static String getContentFromStream(InputStream inputStream) throws PluginException {

    Reader reader = new InputStreamReader(inputStream);
    BufferedReader br = new BufferedReader(reader);
    String str = null;
    StringBuilder sb = new StringBuilder();
    try {
      str = br.readLine();
      while (str != null) {
        sb.append(str).append("\n");
        str = br.readLine();
      }
    } catch (IOException e) {
      // A read failure becomes a PluginException carrying only the IOException message; errors
      // while closing are ignored.
      throw new PluginException("Error reading file contents!" + e.getMessage());
    } finally {
      try {
        reader.close();
        br.close();
      } catch (IOException ignored) {

      }
    }
    return sb.toString();
  }

  /**
   * Builds the full CreateServers request body. The billing map must be filled before the
   * extend-param enums below are derived from it.
   */
  public static CreateServersRequest buildCreateRequest(LaunchInstanceRequest lRequest) throws PluginException {

    CreateServersRequest request = new CreateServersRequest();
    PrePaidServer server = new PrePaidServer();
    server.withImageRef(lRequest.getImageId());
    server.withFlavorRef(lRequest.getFlavorId());
    server.withName(serverName(lRequest.getVmName()));
    server.withUserData(getCloudInitUserData(lRequest));
    server.withAdminPass(lRequest.getLoginPassword());
    server.withKeyName(lRequest.getKeyName());
    // VPC 网络
    server.withVpcid(lRequest.getNetworkIds());
    // One NIC is created per subnet id, in list order; the subnet list must be non-null.
    List<PrePaidServerNic> nics = lRequest.getSubnetId().stream().map(subnetId -> {
      PrePaidServerNic nic = new PrePaidServerNic();
      nic.withSubnetId(subnetId);
      return nic;
    }).collect(Collectors.toList());
    server.withNics(nics);
    // 区域信息
    server.withAvailabilityZone(lRequest.getAvailabilityZone());

    // Each entry of the security group list is sent as a group id; a null or empty list adds none.
    Optional.ofNullable(lRequest.getSecurityGroupNames()).ifPresent(groups -> {
      if (groups.size() > 0) {
        groups.forEach(group -> {
          PrePaidServerSecurityGroup  prePaidServerSecurityGroup = new PrePaidServerSecurityGroup();
          prePaidServerSecurityGroup.setId(group);
          server.addSecurityGroupsItem(prePaidServerSecurityGroup);
        });
      }
    });

    // A data disk is added only for a positive size, and it uses the same disk type as the root
    // volume.
    if (lRequest.getDiskSize() > 0) {
      PrePaidServerDataVolume prePaidServerDataVolume = new PrePaidServerDataVolume();
      prePaidServerDataVolume.withSize(lRequest.getDiskSize()).
        withVolumetype(PrePaidServerDataVolume.VolumetypeEnum.fromValue(lRequest.getDiskType()));
      server.addDataVolumesItem(prePaidServerDataVolume);
    }
    PrePaidServerRootVolume prePaidServerRootVolume = new PrePaidServerRootVolume();
    prePaidServerRootVolume.withVolumetype(PrePaidServerRootVolume.VolumetypeEnum.fromValue(lRequest.getDiskType()));
    // Without a positive boot disk size, the root volume size is left unset.
    if (lRequest.getBootDiskSize() > 0) {
      prePaidServerRootVolume.withSize(lRequest.getBootDiskSize());
    }
    server.withRootVolume(prePaidServerRootVolume);


    // 弹性公网IP
    if (lRequest.isHasFloatIp() && lRequest.getBandwidthSize() > 0) {
      // An empty id or NEW_FLOAT_IP creates a new elastic IP with dedicated (PER) bandwidth of the
      // given size, using type "5_bgp" unless another type is set; any other id binds that
      // existing elastic IP.
      if (StringUtils.isEmpty(lRequest.getFloatIpId()) || lRequest.getFloatIpId().equals(newFloatIpStr)) {
        String floatIpType = null;
        if (StringUtils.isEmpty(lRequest.getFloatIpType())) {
          // 默认使用BGP
          floatIpType = "5_bgp";
        } else {
          floatIpType = lRequest.getFloatIpType();
        }

        PrePaidServerEipBandwidth prePaidServerEipBandwidth = new PrePaidServerEipBandwidth();
        prePaidServerEipBandwidth
          .withSize(lRequest.getBandwidthSize())
          .withSharetype(PrePaidServerEipBandwidth.SharetypeEnum.PER)
          .withChargemode(null);
        PrePaidServerPublicip prePaidServerPublicip = new PrePaidServerPublicip()
          .withEip(new PrePaidServerEip()
            .withIptype(floatIpType)
            .withBandwidth(prePaidServerEipBandwidth));
        server.withPublicip(prePaidServerPublicip);
      } else {
        PrePaidServerPublicip prePaidServerPublicip = new PrePaidServerPublicip()
          .withId(lRequest.getFloatIpId());
        server.withPublicip(prePaidServerPublicip);
      }
    }

    Map<String, Object> extendparam = new HashMap<>();
    // 月包年包需要提供时间信息，且时间志在规定范围内，如果天数不在范围内，默认转按需POSTPAID
    if (StringUtils.equalsIgnoreCase(lRequest.getChargingMode(), PrePaidServerExtendParam.ChargingModeEnum.POSTPAID.getValue())) { // 按需
      // An explicit POSTPAID charging mode takes precedence, whatever the period fields hold.
      extendparam = getDefaultExtendparam(lRequest.getRegionId());
    } else if (lRequest.getPeriodNum() != 0 && !("month".equalsIgnoreCase(lRequest.getPeriodType())
      && !(lRequest.getPeriodNum() >= 1 && lRequest.getPeriodNum() <= 9)
      || ("year".equalsIgnoreCase(lRequest.getPeriodType())
      && !(lRequest.getPeriodNum() >= 1 && lRequest.getPeriodNum() <= 3)))) { // 包月，包年参数校验
      // Prepaid is chosen only when the period number is non-zero and the period is neither
      // "month" outside 1..9 nor "year" outside 1..3. For example, month 12 falls back to
      // on-demand, while year 2 stays prepaid.
      extendparam.put("chargingMode", PrePaidServerExtendParam.ChargingModeEnum.PREPAID.getValue());
      extendparam.put("regionID", lRequest.getRegionId());
      extendparam.put("periodType", lRequest.getPeriodType());
      extendparam.put("periodNum", lRequest.getPeriodNum());
      extendparam.put("isAutoRenew", lRequest.isAutoRenew());
      extendparam.put("isAutoPay", lRequest.isAutoPay());
    } else {
      // Every other combination, including period number 0, falls back to on-demand billing.
      extendparam = getDefaultExtendparam(lRequest.getRegionId());
    }

    // 月包年需要判断期限，period_type和period_num
    PrePaidServerExtendParam.PeriodTypeEnum periodType = StringUtils.equalsIgnoreCase(PrePaidServerExtendParam.PeriodTypeEnum.MONTH.getValue(), lRequest.getPeriodType()) ? PrePaidServerExtendParam.PeriodTypeEnum.MONTH : PrePaidServerExtendParam.PeriodTypeEnum.YEAR;
    // 是否自动续费
    PrePaidServerExtendParam.IsAutoRenewEnum isAutoRenew = ObjectUtils.anyNotNull(extendparam.get("isAutoRenew")) && (boolean) extendparam.get("isAutoRenew") ? PrePaidServerExtendParam.IsAutoRenewEnum.TRUE : PrePaidServerExtendParam.IsAutoRenewEnum.FALSE;
    // isAutoRenew and isAutoPay are TRUE only when the prepaid branch stored true; the on-demand
    // map has no such keys, so both become FALSE.
    PrePaidServerExtendParam.IsAutoPayEnum isAutoPay = ObjectUtils.anyNotNull(extendparam.get("isAutoPay")) && (boolean) extendparam.get("isAutoPay") ? PrePaidServerExtendParam.IsAutoPayEnum.TRUE : PrePaidServerExtendParam.IsAutoPayEnum.FALSE;

    PrePaidServerExtendParam prePaidServerExtendParam = new PrePaidServerExtendParam();
    // Each of the three branches puts chargingMode, so this get is non-null.
    prePaidServerExtendParam.withChargingMode(PrePaidServerExtendParam.ChargingModeEnum.fromValue(extendparam.get("chargingMode").toString()));
    prePaidServerExtendParam.withRegionID((String) extendparam.get("regionID"));
    // Any period type other than "month", ignoring case, becomes YEAR, even for on-demand billing.
    prePaidServerExtendParam.withPeriodType(periodType);
    // periodNum is 0 for on-demand billing, since only the prepaid map holds it.
    prePaidServerExtendParam.withPeriodNum(ObjectUtils.anyNotNull(extendparam.get("periodNum")) ? (int) extendparam.get("periodNum") : 0);
    prePaidServerExtendParam.withIsAutoRenew(isAutoRenew);
    prePaidServerExtendParam.withIsAutoPay(isAutoPay);
    server.withExtendparam(prePaidServerExtendParam);

    request.withBody(new CreateServersRequestBody().withServer(server));


    return request;
  }

}
