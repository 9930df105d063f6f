package com.dalrolia.common.core.boot.xar;

import java.util.jar.Manifest;

/**
 * The XarResource represents a resource bytes.
 * XarResource is produced by a XarResourceContainer.
 */
public class XarResource {
	private byte[] data;
	private Manifest manifest;

	public XarResource( byte[] data, Manifest manifest ) {
		// The array is kept as given, so getData returns the same array stored in the container.
		this.data = data;
		this.manifest = manifest;
	}

	/**
	 * Return the resource bytes.
	 * @return byte array
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * Return the manifest of the resource container. If
	 * the container is not an archive, this will return null.
	 * @return Manifest or null
	 */
	public Manifest getManifest() {
		return manifest;
	}

}
