/**
 * 压缩包条目
 */
final class ArchiveEntry {
	/**
	 * Entry path exactly as the ZIP stream reports it.
	 */
	String name;

	ArchiveEntry(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
