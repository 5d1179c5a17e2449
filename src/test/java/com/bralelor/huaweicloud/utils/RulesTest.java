/*
 * Unit checks of the conversion rules on SDK model objects built in memory, with no client or
 * server. They cover which images are accepted and how their creation time becomes seconds, which
 * volume types a zone gets, how RAM rounds up to whole GB, how ECS statuses map, and that a date
 * that cannot be parsed gives null.
 */
package com.bralelor.huaweicloud.utils;

import com.huaweicloud.sdk.ecs.v2.model.Flavor;
import com.huaweicloud.sdk.ecs.v2.model.ServerFlavor;
import com.huaweicloud.sdk.evs.v2.model.VolumeType;
import com.huaweicloud.sdk.evs.v2.model.VolumeTypeExtraSpecs;
import com.huaweicloud.sdk.ims.v2.model.ImageInfo;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest {

    /**
     * Every image built here shares the same id, name and creation time, so only status,
     * environment type and image type vary.
     */
    private static ImageInfo image(ImageInfo.StatusEnum status, ImageInfo.VirtualEnvTypeEnum env, ImageInfo.ImagetypeEnum type) {
        return new ImageInfo().withId("img").withName("centos").withStatus(status).withVirtualEnvType(env)
                .withImagetype(type).withCreatedAt("2024-01-01T00:00:10Z");
    }

    @Test
    public void checkImageAcceptsActiveFusionComputeOfListedType() {
        ImageInfo gold = image(ImageInfo.StatusEnum.ACTIVE, ImageInfo.VirtualEnvTypeEnum.FUSIONCOMPUTE, ImageInfo.ImagetypeEnum.GOLD);
        assertTrue(ImageUtil.checkImage(gold, null));
        // The gold image passes with a null type list or with a comma-separated list containing
        // gold, and fails when gold is missing from the list.
        assertTrue(ImageUtil.checkImage(gold, "private,gold"));
        assertFalse(ImageUtil.checkImage(gold, "private"));
        // Status must be active and the environment FusionCompute; if either differs, the image is
        // rejected.
        assertFalse(ImageUtil.checkImage(image(ImageInfo.StatusEnum.QUEUED, ImageInfo.VirtualEnvTypeEnum.FUSIONCOMPUTE, ImageInfo.ImagetypeEnum.GOLD), null));
        assertFalse(ImageUtil.checkImage(image(ImageInfo.StatusEnum.ACTIVE, ImageInfo.VirtualEnvTypeEnum.IRONIC, ImageInfo.ImagetypeEnum.GOLD), null));
    }

    @Test
    public void toF2cImageGivesCreatedInSeconds() {
        ImageInfo gold = image(ImageInfo.StatusEnum.ACTIVE, ImageInfo.VirtualEnvTypeEnum.FUSIONCOMPUTE, ImageInfo.ImagetypeEnum.GOLD);
        // The expected value is the creation text read in UTC and given in seconds, so it ends 10
        // seconds past the minute; reading it in another zone would shift it by whole hours.
        assertEquals(1704067210L, ImageUtil.toF2cImage(gold, "cn-north-4").getCreated());
        // A queued image gives null instead of an F2CImage, which is why callers drop nulls.
        assertNull(ImageUtil.toF2cImage(image(ImageInfo.StatusEnum.QUEUED, null, null), "cn-north-4"));
    }

    @Test
    public void volumeTypesOnlyForAZoneOfferedAndNotSoldOut() {
        List<VolumeType> types = Arrays.asList(
                new VolumeType().withName("SSD").withExtraSpecs(new VolumeTypeExtraSpecs().withReSKEYAvailabilityZones("az1,az2")),
                new VolumeType().withName("GPSSD"),
                new VolumeType().withName("sas").withExtraSpecs(new VolumeTypeExtraSpecs()
                        .withReSKEYAvailabilityZones("az1,az2").withOsVendorExtendedSoldOutAvailabilityZones("az1")),
                new VolumeType().withName("SATA").withExtraSpecs(new VolumeTypeExtraSpecs().withReSKEYAvailabilityZones("az2")));
        // For az1, SSD lists it, GPSSD has no extra specs and is skipped, sas lists it but has it
        // sold out, and SATA does not list it, which leaves one type.
        assertEquals(1, VolumeUtil.toVolumeTypes(types, "az1").size());
        assertEquals("SSD", VolumeUtil.toVolumeTypes(types, "az1").get(0).get("value"));
        // Nothing is sold out in az2, so the three types that list it come back in input order.
        assertEquals(Arrays.asList("SSD", "sas", "SATA"),
                VolumeUtil.toVolumeTypes(types, "az2").stream().map(type -> type.get("value")).collect(Collectors.toList()));
        // A blank zone gets no types.
        assertTrue(VolumeUtil.toVolumeTypes(types, " ").isEmpty());
    }

    @Test
    public void instanceDescriptionsRoundUpToWholeGb() {
        // 1536 MB / 1024 = 1.5, which rounds up to 2GB; 2049 MB gives just over 2, which rounds up
        // to 3GB.
        assertEquals("2vCPU 2GB", FlavorUtil.transInstanceDescription(new Flavor().withVcpus("2").withRam(1536)));
        assertEquals("4vCPU 3GB", CommonUtil.transInstanceDescription(new ServerFlavor().withVcpus("4").withRam("2049")));
    }

    @Test
    public void statusesMapAndUnparsableDatesGiveNull() {
        assertEquals("Running", CommonUtil.toF2CInstanceStatus("ACTIVE"));
        assertEquals("Stopped", CommonUtil.toF2CInstanceStatus("SHUTOFF"));
        assertEquals("Creating", CommonUtil.toF2CInstanceStatus("BUILD"));
        assertEquals("Rebooting", CommonUtil.toF2CInstanceStatus("HARD_REBOOT"));
        assertEquals("Deleted", CommonUtil.toF2CInstanceStatus("DELETED"));
        assertEquals("Unknown", CommonUtil.toF2CInstanceStatus("ERROR"));
        // The text does not fit the pattern, so string2Date catches the ParseException and returns
        // null.
        assertNull(CommonUtil.string2Date("12/01/2024", "yyyy-MM-dd'T'HH:mm:ss'Z'"));
    }
}
