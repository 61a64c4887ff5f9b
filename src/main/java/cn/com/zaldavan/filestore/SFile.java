package cn.com.zaldavan.filestore;

/**
 * Marker type with no members, so implementing it requires nothing.
 */
public interface SFile {
	
}
