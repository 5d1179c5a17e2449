/*
 * Checks how ServerUtil.buildCreateRequest turns a launch request into the ECS create body,
 * reading back its PrePaidServer. The tests cover the user data script, NICs, security groups,
 * name, data volume, public IP and the charging settings.
 */
package com.bralelor.huaweicloud.utils;

import com.bralelor.huaweicloud.request.LaunchInstanceRequest;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServer;
import com.huaweicloud.sdk.ecs.v2.model.PrePaidServerExtendParam;
import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServerUtilTest {

    /**
     * Baseline with two subnets and two security groups, no disk size and no floating IP; each
     * test changes only what it checks.
     */
    private static LaunchInstanceRequest launch() {
        LaunchInstanceRequest request = new LaunchInstanceRequest();
        request.setVmName("web-01");
        request.setLoginUser("cloud");
        request.setLoginPassword("Pa$$w0rd");
        request.setSubnetId(Arrays.asList("subnet-a", "subnet-b"));
        request.setSecurityGroupNames(Arrays.asList("sg-1", "sg-2"));
        request.setDiskType("SSD");
        request.setRegionId("cn-north-4");
        return request;
    }

    private static PrePaidServer build(LaunchInstanceRequest request) throws Exception {
        return ServerUtil.buildCreateRequest(request).getBody().getServer();
    }

    @Test
    public void buildsServerFromLaunchRequest() throws Exception {
        PrePaidServer server = build(launch());
        // User data is a Base64-encoded script, and decoding it shows what was filled into it.
        String script = new String(Base64.decodeBase64(server.getUserData()), StandardCharsets.UTF_8);
        // The login user appears in the group and user setup, and the password, $ signs included,
        // appears unchanged inside single quotes.
        assertTrue(script.contains("-g cloud cloud") && script.contains("'cloud:Pa$$w0rd' | chpasswd"));
        // No USER_ or GROUP_NAME placeholder may remain once the values are filled in.
        assertFalse(script.contains("USER_") || script.contains("GROUP_NAME"));
        // One NIC per subnet, in list order.
        assertEquals("subnet-a", server.getNics().get(0).getSubnetId());
        assertEquals("subnet-b", server.getNics().get(1).getSubnetId());
        // Security group names are passed as ids, keeping their order.
        assertEquals("sg-2", server.getSecurityGroups().get(1).getId());
        assertEquals("web-01", server.getName());
        // With no disk size and no floating IP, neither data volumes nor a public IP is set.
        assertNull(server.getDataVolumes());
        assertNull(server.getPublicip());
    }

    @Test
    public void dataVolumeEipAndNameRules() throws Exception {
        LaunchInstanceRequest request = launch();
        request.setVmName(" ");
        request.setDiskSize(100);
        request.setHasFloatIp(true);
        request.setBandwidthSize(5);
        PrePaidServer server = build(request);
        // A blank name is replaced by i- followed by eight hex digits.
        assertTrue(server.getName().matches("i-[0-9a-f]{8}"));
        assertEquals(Integer.valueOf(100), server.getDataVolumes().get(0).getSize());
        // A new EIP is requested, with the bandwidth size and bgp joined as 5_bgp.
        assertEquals("5_bgp", server.getPublicip().getEip().getIptype());

        request.setFloatIpId("eip-1");
        server = build(request);
        // An existing EIP id replaces the request for a new EIP: the id is set and eip stays null.
        assertEquals("eip-1", server.getPublicip().getId());
        assertNull(server.getPublicip().getEip());
    }

    @Test
    public void chargingModeFollowsThePeriodCheck() throws Exception {
        LaunchInstanceRequest request = launch();
        request.setChargingMode("postPaid");
        // postPaid maps straight to POSTPAID.
        assertEquals(PrePaidServerExtendParam.ChargingModeEnum.POSTPAID, build(request).getExtendparam().getChargingMode());

        request.setChargingMode("prePaid");
        request.setPeriodType("month");
        request.setPeriodNum(3);
        request.setAutoRenew(true);
        request.setAutoPay(true);
        // prePaid with a monthly period of 3 is kept, together with auto-renew, auto-pay and the
        // region.
        PrePaidServerExtendParam param = build(request).getExtendparam();
        assertEquals(PrePaidServerExtendParam.ChargingModeEnum.PREPAID, param.getChargingMode());
        assertEquals(PrePaidServerExtendParam.PeriodTypeEnum.MONTH, param.getPeriodType());
        assertEquals(Integer.valueOf(3), param.getPeriodNum());
        assertEquals(PrePaidServerExtendParam.IsAutoRenewEnum.TRUE, param.getIsAutoRenew());
        assertEquals(PrePaidServerExtendParam.IsAutoPayEnum.TRUE, param.getIsAutoPay());
        assertEquals("cn-north-4", param.getRegionID());

        request.setPeriodNum(12);
        // A period of 12 months fails the period check, so the charging mode falls back to
        // POSTPAID.
        assertEquals(PrePaidServerExtendParam.ChargingModeEnum.POSTPAID, build(request).getExtendparam().getChargingMode());
    }
}
