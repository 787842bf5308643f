/*
 * Returns the cloud service by asking AiTingCloudService.getInstance for one tied to the running
 * application object.
 */
package app.account;

import com.mitara.music.SmartisanApplication;
import com.mitara.music.cloudservice.ICloudService;
import com.mitara.music.cloudservice.Impl.AiTingCloudService;

public class CloudServiceProvider {

    public static ICloudService getCloudService(){
        return AiTingCloudService.getInstance(SmartisanApplication.getApplication());
    }

}
