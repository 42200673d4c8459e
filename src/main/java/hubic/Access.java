/*
 * Serializable holder for one storage account's name, local folder, storage URL and token. The
 * values are set once in the constructor and only read afterwards, so an instance can be passed
 * whole as an Intent extra.
 */
package hubic;

import java.io.Serializable;

/**
 * One storage account: its name, the local folder its files are kept in (ending with "/"), the
 * account's storage URL and the auth token that the storage asks for.
 */
public class Access implements Serializable {

	/**
	 * Fixed serial version, used for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String localStorage;
	private String storageUrl;
	private String token;

	public Access(String name, String localStorage, String storageUrl, String token) {
		this.name = name;
		this.localStorage = localStorage;
		this.storageUrl = storageUrl;
		this.token = token;
	}

	public String getName() {
		return name;
	}

	public String getLocalStorage() {
		return localStorage;
	}

	public String getStorageUrl() {
		return storageUrl;
	}

	public String getToken() {
		return token;
	}
}
