/*
 * Runs the library's cloud jobs through real SDK clients against a local HTTP server that is
 * started once for the class from a catalogue file. Port 0 lets the system choose a free port, and
 * the credential's endpoint is built from the port actually bound, so every test builds its
 * clients from that credential through PlatformExample.client. Servers and VPCs created by one
 * test stay in memory for the others, so each test finds its own objects by id rather than
 * expecting an empty state.
 */
package com.bralelor.huaweicloud;

import com.bralelor.huaweicloud.model.HuaweiCloudCredential;
import com.bralelor.huaweicloud.request.LaunchInstanceRequest;
import com.bralelor.huaweicloud.utils.FlavorUtil;
import com.bralelor.huaweicloud.utils.ImageUtil;
import com.bralelor.huaweicloud.utils.ServerUtil;
import com.bralelor.huaweicloud.utils.VolumeUtil;
import com.bralelor.huaweicloud.utils.VpcUtil;
import com.bralelor.sdk.model.F2CImage;
import com.bralelor.sdk.model.F2CInstance;
import com.huaweicloud.sdk.ecs.v2.EcsClient;
import com.huaweicloud.sdk.evs.v2.EvsClient;
import com.huaweicloud.sdk.evs.v2.model.CinderListVolumeTypesRequest;
import com.huaweicloud.sdk.ims.v2.ImsClient;
import com.huaweicloud.sdk.ims.v2.model.ListImagesRequest;
import com.huaweicloud.sdk.vpc.v2.VpcClient;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.Vpc;
import com.sun.net.httpserver.HttpServer;
import example.PlatformExample;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import stubs.HuaweiCloudStandIn;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The cloud jobs, through the real SDK clients, against the Huawei Cloud stand-in.
 */
public class CloudJobsTest {
    /**
     * Must match an image id in the catalogue; it is used both to look the image up and to create
     * a server.
     */
    private static final String IMAGE_ID = "3c6f1b2e-0c1f-4b0a-9d7e-2a1b5f9e0c01";
    private static HttpServer standIn;
    private static HuaweiCloudCredential credential;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The catalogue path is resolved against the working directory.
        standIn = HuaweiCloudStandIn.start(0, "stubs/catalogue.json");
        // The local server checks no signatures, so any AK and SK values work.
        credential = HuaweiCloudCredential.builder().ak("AK").sk("SK").projectId("p1")
                .endpoint("http://127.0.0.1:" + standIn.getAddress().getPort()).build();
    }

    @AfterClass
    public static void stopStandIn() {
        // stop(0) closes at once without waiting for exchanges still running.
        standIn.stop(0);
    }

    @Test
    public void flavorById() {
        EcsClient ecsClient = PlatformExample.client(EcsClient.newBuilder(), credential);
        // s6.large.2 must be in the catalogue with 2 vCPUs and RAM from 3073 to 4096 MB, since RAM
        // is rounded up to whole GB; an id that is not there gives null rather than an exception.
        assertEquals("2vCPU 4GB", FlavorUtil.transInstanceDescription(FlavorUtil.getFlavorById(ecsClient, "s6.large.2")));
        assertNull(FlavorUtil.getFlavorById(ecsClient, "m9.none"));
    }

    @Test
    public void imageByIdAndFilteredImageList() {
        ImsClient imsClient = PlatformExample.client(ImsClient.newBuilder(), credential);
        assertEquals("CentOS 7.9 64bit", ImageUtil.getImageById(imsClient, IMAGE_ID).getName());
        // Expects exactly one result, so the catalogue must hold just one active FusionCompute
        // image of type gold, and it must be IMAGE_ID.
        List<F2CImage> images = imsClient.listImages(new ListImagesRequest()).getImages().stream()
                .filter(image -> ImageUtil.checkImage(image, "gold")).map(image -> ImageUtil.toF2cImage(image, "cn-north-4"))
                .collect(Collectors.toList());
        assertEquals(1, images.size());
        assertEquals(IMAGE_ID, images.get(0).getId());
    }

    @Test
    public void volumeTypesOfTheCloudForAZone() {
        EvsClient evsClient = PlatformExample.client(EvsClient.newBuilder(), credential);
        // Two catalogue volume types must list cn-north-4a without marking it sold out.
        assertEquals(2, VolumeUtil.toVolumeTypes(
                evsClient.cinderListVolumeTypes(new CinderListVolumeTypesRequest()).getVolumeTypes(), "cn-north-4a").size());
    }

    @Test
    public void createdServerIsListedAndShownAsInstance() throws Exception {
        EcsClient ecsClient = PlatformExample.client(EcsClient.newBuilder(), credential);
        LaunchInstanceRequest request = new LaunchInstanceRequest();
        request.setVmName("web-01");
        request.setLoginUser("cloud");
        request.setLoginPassword("secret");
        request.setFlavorId("s6.large.2");
        request.setImageId(IMAGE_ID);
        request.setSubnetId(Arrays.asList("subnet-a", "subnet-b"));
        request.setAvailabilityZone("cn-north-4a");
        request.setDiskType("SSD");
        request.setHasFloatIp(true);
        request.setBandwidthSize(5);
        // Two subnets and a floating IP are asked for, which the server side turns into two fixed
        // addresses and one floating address.
        String id = ecsClient.createServers(ServerUtil.buildCreateRequest(request)).getServerIds().get(0);

        // The list holds every server created so far in this class, so the new one is picked by
        // id; get() fails the test if it is absent.
        F2CInstance listed = ServerUtil.listServersDetails(ecsClient).stream().map(ServerUtil::buildInstance)
                .filter(instance -> id.equals(instance.getInstanceId())).findFirst().get();
        F2CInstance shown = ServerUtil.buildInstance(ServerUtil.showServer(ecsClient, id));
        // The listed and the shown form of the server must agree on every checked field.
        for (F2CInstance instance : Arrays.asList(listed, shown)) {
            assertEquals("web-01", instance.getName());
            // The server record carries only the zone cn-north-4a, so the region cn-north-4 has to
            // be derived from that zone.
            assertEquals("cn-north-4", instance.getRegion());
            assertTrue(instance.getLocalIP().startsWith("192.168."));
            assertTrue(instance.getRemoteIP().startsWith("100.64."));
            // One fixed address per subnet plus the floating one gives three.
            assertEquals(3, instance.getIpArray().size());
            assertEquals(2, instance.getCpu());
            // Memory is in whole GB, taken from the flavor's RAM.
            assertEquals(4, instance.getMemory());
            assertEquals("Running", instance.getInstanceStatus());
            // The OS name comes from the image_name metadata, which is copied from the catalogue
            // image when the server is created.
            assertEquals("CentOS 7.9 64bit", instance.getOs());
        }
    }

    @Test
    public void vpcCreatedListedUpdatedAndDeleted() {
        VpcClient vpcClient = PlatformExample.client(VpcClient.newBuilder(), credential);
        // The local server marks a new VPC OK as soon as it is created.
        Vpc vpc = VpcUtil.createVpc(vpcClient, new CreateVpcOption().withName("vpc-1").withCidr("192.168.0.0/16"));
        assertEquals(Vpc.StatusEnum.OK, vpc.getStatus());
        assertTrue(VpcUtil.listVpcs(vpcClient).stream().anyMatch(listed -> vpc.getId().equals(listed.getId())));
        Vpc updated = VpcUtil.updateVpc(vpcClient, vpc.getId(), new UpdateVpcOption().withName("vpc-2"));
        assertEquals("vpc-2", updated.getName());
        // An update that sends only a name keeps the CIDR, because the stored VPC is merged field
        // by field.
        assertEquals("192.168.0.0/16", updated.getCidr());
        VpcUtil.deleteVpc(vpcClient, vpc.getId());
        // After the delete the id must be gone from the list.
        assertTrue(VpcUtil.listVpcs(vpcClient).stream().noneMatch(listed -> vpc.getId().equals(listed.getId())));
    }
}
