// Stand-in for the phone vendor's voice-assistant service interface (an in-process binder; no such system service runs here).
package mitara.app.voiceassistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVoiceAssistantService extends IInterface {
    void registerCallback(IVoiceAssistantCallback callback, String packageName) throws RemoteException;
    void unregisterCallback(IVoiceAssistantCallback callback) throws RemoteException;
    void startRecongnize(String packageName, int type, String extra) throws RemoteException;
    void stopRecongnize(boolean cancel) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceAssistantService {
        static final String DESCRIPTOR = "mitara.app.voiceassistant.IVoiceAssistantService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service that a binder of this process carries, or null for any other binder. */
        public static IVoiceAssistantService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IVoiceAssistantService ? (IVoiceAssistantService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
