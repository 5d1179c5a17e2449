// Example that does the platform's part: reads a platform request, builds the SDK clients from its
// credential and runs each job of this library, printing each result.
// Usage: PlatformExample <launch-request.json>
package example;

import com.bralelor.huaweicloud.model.HuaweiCloudCredential;
import com.bralelor.huaweicloud.request.LaunchInstanceRequest;
import com.bralelor.huaweicloud.utils.FlavorUtil;
import com.bralelor.huaweicloud.utils.ImageUtil;
import com.bralelor.huaweicloud.utils.ServerUtil;
import com.bralelor.huaweicloud.utils.VolumeUtil;
import com.bralelor.huaweicloud.utils.VpcUtil;
import com.google.gson.Gson;
import com.huaweicloud.sdk.core.ClientBuilder;
import com.huaweicloud.sdk.core.auth.BasicCredentials;
import com.huaweicloud.sdk.ecs.v2.EcsClient;
import com.huaweicloud.sdk.ecs.v2.model.Flavor;
import com.huaweicloud.sdk.evs.v2.EvsClient;
import com.huaweicloud.sdk.evs.v2.model.CinderListVolumeTypesRequest;
import com.huaweicloud.sdk.ims.v2.ImsClient;
import com.huaweicloud.sdk.ims.v2.model.GlanceShowImageResponse;
import com.huaweicloud.sdk.ims.v2.model.ListImagesRequest;
import com.huaweicloud.sdk.vpc.v2.VpcClient;
import com.huaweicloud.sdk.vpc.v2.model.CreateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.UpdateVpcOption;
import com.huaweicloud.sdk.vpc.v2.model.Vpc;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.stream.Collectors;

public class PlatformExample {

    /**
     * Builds an SDK client from the platform's credential; its endpoint is the only address used.
     */
    public static <T> T client(ClientBuilder<T> builder, HuaweiCloudCredential credential) {
        // All four clients in main come from this with one credential, so they share the AK, SK,
        // project id and endpoint; CloudJobsTest points that endpoint at a local HTTP server.
        return builder.withCredential(new BasicCredentials().withAk(credential.getAk()).withSk(credential.getSk())
                .withProjectId(credential.getProjectId())).withEndpoint(credential.getEndpoint()).build();
    }

    public static void main(String[] args) throws Exception {
        LaunchInstanceRequest request;
        // args[0] must be given: with no argument this throws ArrayIndexOutOfBoundsException
        // before any file is read.
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            // The credential arrives inside this JSON as a string of its own, and
            // getHuaweiCloudCredential turns it into the object used below (see CredentialTest).
            request = new Gson().fromJson(reader, LaunchInstanceRequest.class);
        }
        HuaweiCloudCredential credential = request.getHuaweiCloudCredential();
        EcsClient ecsClient = client(EcsClient.newBuilder(), credential);
        ImsClient imsClient = client(ImsClient.newBuilder(), credential);
        EvsClient evsClient = client(EvsClient.newBuilder(), credential);
        VpcClient vpcClient = client(VpcClient.newBuilder(), credential);
        Gson gson = new Gson();

        Flavor flavor = FlavorUtil.getFlavorById(ecsClient, request.getFlavorId());
        // getFlavorById gives null for an unknown id, hence the guard; the description rounds RAM
        // up to whole GB, so 1536 MB prints as 2GB.
        System.out.println("flavor: " + (flavor == null ? "not found" : flavor.getId() + " " + FlavorUtil.transInstanceDescription(flavor)));
        GlanceShowImageResponse image = ImageUtil.getImageById(imsClient, request.getImageId());
        // The image response is used directly, so the request's image id has to name an image that
        // exists.
        System.out.println("image: " + image.getId() + " " + image.getName() + " " + image.getStatus());
        // Only images passing checkImage for the credential's image type are converted; toF2cImage
        // can still give null, for example for a queued image, so nulls are dropped after mapping.
        System.out.println("images: " + gson.toJson(imsClient.listImages(new ListImagesRequest()).getImages().stream()
                .filter(info -> ImageUtil.checkImage(info, credential.getImageType()))
                .map(info -> ImageUtil.toF2cImage(info, request.getRegionId())).filter(Objects::nonNull).collect(Collectors.toList())));
        // Keeps only the volume types that list the request's availability zone and do not have it
        // sold out.
        System.out.println("volume types: " + VolumeUtil.toVolumeTypes(
                evsClient.cinderListVolumeTypes(new CinderListVolumeTypesRequest()).getVolumeTypes(), request.getAvailabilityZone()));

        // Only the first of the returned server ids is used for the calls that follow.
        String serverId = ecsClient.createServers(ServerUtil.buildCreateRequest(request)).getServerIds().get(0);
        System.out.println("created server: " + serverId);
        // Converts every server in the project, not only the one just created.
        System.out.println("servers: " + gson.toJson(ServerUtil.listServersDetails(ecsClient).stream()
                .map(ServerUtil::buildInstance).collect(Collectors.toList())));
        System.out.println("server: " + gson.toJson(ServerUtil.buildInstance(ServerUtil.showServer(ecsClient, serverId))));

        // The VPC gets the VM name plus -vpc and a fixed CIDR; it is then listed, renamed and
        // deleted in that order, so a run where every call succeeds leaves no VPC behind.
        Vpc vpc = VpcUtil.createVpc(vpcClient, new CreateVpcOption().withName(request.getVmName() + "-vpc").withCidr("192.168.0.0/16"));
        System.out.println("created vpc: " + vpc.getId() + " " + vpc.getName() + " " + vpc.getCidr() + " " + vpc.getStatus());
        System.out.println("vpcs: " + VpcUtil.listVpcs(vpcClient).stream().map(Vpc::getName).collect(Collectors.toList()));
        // The returned VPC replaces the local one so the printed name shows the rename.
        vpc = VpcUtil.updateVpc(vpcClient, vpc.getId(), new UpdateVpcOption().withName(vpc.getName() + "-renamed").withDescription("updated"));
        System.out.println("updated vpc: " + vpc.getId() + " " + vpc.getName() + " " + vpc.getDescription());
        VpcUtil.deleteVpc(vpcClient, vpc.getId());
        // Listed after the delete, so the count is what remains in the project.
        System.out.println("deleted vpc: " + vpc.getId() + "; vpcs now: " + VpcUtil.listVpcs(vpcClient).size());
    }
}
