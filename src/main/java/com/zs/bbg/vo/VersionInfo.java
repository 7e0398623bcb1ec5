/*
 * Holds version-check data as text: whether a newer version exists, a URL, whether the update is
 * required, a note, a release date, an OS and a number. Flags such as HasNewVersion and MustUpdate
 * are strings, not booleans, so callers compare them as text.
 */
package com.zs.bbg.vo;

public class VersionInfo {
	private String HasNewVersion;
	private String URL;
	private String MustUpdate;
	/**
	 * versionNeedUpgrade is separate from MustUpdate and HasNewVersion. Nothing here keeps the
	 * three consistent.
	 */
	private String versionNeedUpgrade;
	private String Note;
	private String ReleaseDate;
	private String OS;
	private String number;
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getOS() {
		return OS;
	}
	public void setOS(String oS) {
		OS = oS;
	}
	public String getReleaseDate() {
		return ReleaseDate;
	}
	public void setReleaseDate(String releaseDate) {
		ReleaseDate = releaseDate;
	}
	public String getNote() {
		return Note;
	}
	public void setNote(String note) {
		Note = note;
	}
	public String getVersionNeedUpgrade() {
		return versionNeedUpgrade;
	}
	public void setVersionNeedUpgrade(String versionNeedUpgrade) {
		this.versionNeedUpgrade = versionNeedUpgrade;
	}
	public String getMustUpdate() {
		return MustUpdate;
	}
	public void setMustUpdate(String mustUpdate) {
		MustUpdate = mustUpdate;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getHasNewVersion() {
		return HasNewVersion;
	}
	public void setHasNewVersion(String hasNewVersion) {
		HasNewVersion = hasNewVersion;
	}
}
