package x19.xlive.messenger;

/**
 * Listener for events reported by the protocol services.
 * 
 * @param idService - id of the service that performed the action
 * @param type - type of the action
 * @param action - result
 * @param param - main parameter
 * @param data - data
 */

public interface UpdateListener {
	/**
	 * Argument order differs from the ServiceMessage constructors: type and action come before
	 * param.
	 */
	public void onUpdate(int idService, int type, int action, String param, Object data);
}
