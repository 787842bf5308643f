// Stand-in for the phone vendor's voice-assistant callback interface (an in-process binder; no such system service runs here).
package mitara.app.voiceassistant;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVoiceAssistantCallback extends IInterface {
    void onBuffer(byte[] buffer) throws RemoteException;
    void onError(int errorCode, int type, boolean isToast) throws RemoteException;
    void onLocalResult(ParcelableObject result, boolean confirm) throws RemoteException;
    void onPartialResult(String partialResult) throws RemoteException;
    void onRecordStart() throws RemoteException;
    void onRecordEnd() throws RemoteException;
    void onResultRecived(String results, int resultType, boolean confirm) throws RemoteException;
    void onVolumeUpdate(int volume) throws RemoteException;

    /**
     * Unlike a generated AIDL Stub, it has no onTransact, so calls arriving from another process
     * never reach these methods.
     */
    abstract class Stub extends Binder implements IVoiceAssistantCallback {
        static final String DESCRIPTOR = "mitara.app.voiceassistant.IVoiceAssistantCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
