/*
 * Binder interface for a one-way update callback that carries a service id, two ints and a map.
 * Stub is the receiving side: onTransact checks the interface token, reads the arguments and calls
 * update. Proxy is the sending side and writes the same arguments into a parcel in the same order,
 * int, int, int, map. Changing the order on one side therefore needs the same change on the other.
 * asInterface chooses between the local object and a Proxy.
 */
package x19.xlive.messenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * callback
 */
public interface IRemoteServiceCallback extends android.os.IInterface
{
	public void update(int idService, int type, int action, Map messageInfo) throws RemoteException;
	
	public static abstract class Stub extends android.os.Binder implements x19.xlive.messenger.IRemoteServiceCallback
	{	    
	    /**
	     * Written by Proxy and checked by enforceInterface, so both ends must hold the same
	     * string.
	     */
	    private static final java.lang.String DESCRIPTOR = "x19.xlive.messenger.IRemoteServiceCallback";
	    
	    public Stub()
	    {
	        this.attachInterface(this, DESCRIPTOR);
	    }	    
	    /**
	     * Cast an IBinder object into an x19.xlive.messenger.IRemoteServiceCallback interface,
	     * generating a proxy if needed.
	     */
	    public static x19.xlive.messenger.IRemoteServiceCallback asInterface(android.os.IBinder obj){
	        if ((obj==null)) {
	            return null;
	        }
	        // Inside one process the stub itself is returned, so calls skip parceling.
	        android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        if (((iin!=null)&&(iin instanceof x19.xlive.messenger.IRemoteServiceCallback))) {
	            return ((x19.xlive.messenger.IRemoteServiceCallback)iin);
	        }
	        return new x19.xlive.messenger.IRemoteServiceCallback.Stub.Proxy(obj);
	    }
	    
	    public android.os.IBinder asBinder()
	    {
	        return this;
	    }
	    
	    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
	    {
	        switch (code)
	        {
	            case INTERFACE_TRANSACTION:
	            {
	                reply.writeString(DESCRIPTOR);
	                return true;
	            }
	            case TRANSACTION_update:
	            {
	                data.enforceInterface(DESCRIPTOR);
	                int idService = data.readInt();
	                int type = data.readInt();
	                int action = data.readInt();
	                java.lang.ClassLoader cl = this.getClass().getClassLoader();
	                // The map is read with this class's loader so the classes of its values can be
	                // found.
	                Map messageInfo = data.readHashMap(cl);
	                this.update(idService, type, action, messageInfo);
	                return true;
	            }
	        }
	        // Unknown codes fall through to Binder's default handling.
	        return super.onTransact(code, data, reply, flags);
	    }	    
	    private static class Proxy implements x19.xlive.messenger.IRemoteServiceCallback
	    {	        
	    	private android.os.IBinder mRemote;	    	
	    	Proxy(android.os.IBinder remote)
	        {
	            mRemote = remote;
	        }	        
	        public android.os.IBinder asBinder()
	        {
	            return mRemote;
	        }	        
	        public java.lang.String getInterfaceDescriptor()
	        {
	            return DESCRIPTOR;
	        }	        
	        public void update(int idService, int type, int action, Map messageInfo) throws android.os.RemoteException
	        {
	            android.os.Parcel _data = android.os.Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);	                
	                _data.writeInt(idService);
	                _data.writeInt(type);
	                _data.writeInt(action);
	                _data.writeMap(messageInfo);
	                // FLAG_ONEWAY with no reply parcel: transact returns without waiting for
	                // update to run, and nothing comes back.
	                mRemote.transact(Stub.TRANSACTION_update, _data, null, android.os.IBinder.FLAG_ONEWAY);
	            }
	            finally {
	                _data.recycle();
	            }
	        }
	    }
	    
	    /**
	     * Shared by Proxy and onTransact to select update.
	     */
	    static final int TRANSACTION_update = 1;	    
	}
}
