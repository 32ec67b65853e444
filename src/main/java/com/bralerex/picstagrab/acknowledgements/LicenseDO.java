/*
 * Holds one license entry as read from the JSON reports, each field mapped to its JSON key.
 * Getters return an empty string for a missing field, and equality and hashing are built on those
 * getters, so two entries are equal when project, developers, url, license and license URL match.
 */
package com.bralerex.picstagrab.acknowledgements;

import com.google.common.base.Objects;
import com.google.gson.annotations.SerializedName;

public class LicenseDO {
	@SerializedName("project")
	private String project;

	@SerializedName("developers")
	private String developers;

	@SerializedName("url")
	private String url;

	@SerializedName("year")
	private String year;

	@SerializedName("license")
	private String license;

	@SerializedName("license_url")
	private String licenseUrl;

	/**
	 * Gson uses this no-argument constructor and fills the private fields by reflection.
	 */
	public LicenseDO() {  }

	public String getProject() {
		return project == null ? "" : project;
	}

	public String getDevelopers() {
		return developers == null ? "" : developers;
	}

	public String getUrl() {
		return url == null ? "" : url;
	}

	public String getYear() {
		return year == null ? "" : year;
	}

	public String getLicense() {
		return license == null ? "" : license;
	}

	public String getLicenseUrl() {
		return licenseUrl == null ? "" : licenseUrl;
	}

	@Override
	public int hashCode() {
		// Like equals, hashCode leaves out the year, so entries differing only in year are one.
		return Objects.hashCode(this.getProject(),
			this.getDevelopers(),
			this.getUrl(),
			this.getLicense(),
			this.getLicenseUrl());
	}

	@Override
	public boolean equals(Object other) {
		boolean result = false;

		// A null or any other type fails instanceof, so equals returns false for it.
		if (other instanceof LicenseDO) {
			LicenseDO that = (LicenseDO)other;
			// Comparing getter results means a null field and an empty one count as equal,
			// matching hashCode.
			result = com.google.common.base.Objects.equal(this.getProject(), that.getProject())
				&& com.google.common.base.Objects.equal(this.getDevelopers(), that.getDevelopers())
				&& com.google.common.base.Objects.equal(this.getUrl(), that.getUrl())
				&& com.google.common.base.Objects.equal(this.getLicense(), that.getLicense())
				&& com.google.common.base.Objects.equal(this.getLicenseUrl(), that.getLicenseUrl());
		}

		return result;
	}
}
