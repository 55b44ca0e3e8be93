/*
 * Immutable settings for reaching the M-UX facade: the admin and default SM users, the admin
 * password, the proxy URL and a dependency injection flag. Values are set on the Builder and
 * copied once by build(). Each build() gives a new instance. Strings that were never set stay null
 * and the flag stays false.
 */
package com.jalderia.ems.mux;

import java.io.Serializable;

/**
 * Connection settings of the M-UX facade in front of the SiView setup manager (SM).
 */
public final class MuxConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String smAdminUser;
	private final String smAdminPassword;
	private final String smDefaultUser;
	private final String smProxyUrl;
	private final boolean dependencyInjectionEnabled;

	/**
	 * Copies each value, so later Builder calls do not reach instances already built.
	 */
	private MuxConfiguration(Builder builder) {
		smAdminUser = builder.smAdminUser;
		smAdminPassword = builder.smAdminPassword;
		smDefaultUser = builder.smDefaultUser;
		smProxyUrl = builder.smProxyUrl;
		dependencyInjectionEnabled = builder.dependencyInjectionEnabled;
	}

	public String getSmAdminUser() {
		return smAdminUser;
	}

	public String getSmAdminPassword() {
		return smAdminPassword;
	}

	public String getSmDefaultUser() {
		return smDefaultUser;
	}

	public String getSmProxyUrl() {
		return smProxyUrl;
	}

	public boolean isDependencyInjectionEnabled() {
		return dependencyInjectionEnabled;
	}

	/**
	 * The password is masked, the configuration is logged.
	 */
	@Override
	public String toString() {
		// Every field except the password prints as it is, null included.
		return "MuxConfiguration[smAdminUser=" + smAdminUser + ", smAdminPassword=***, smDefaultUser=" + smDefaultUser
				+ ", smProxyUrl=" + smProxyUrl + ", dependencyInjectionEnabled=" + dependencyInjectionEnabled + "]";
	}

	/**
	 * Each setter returns the builder for chaining, and a setter called twice keeps the last
	 * value. One builder may build several configurations.
	 */
	public static class Builder {
		private String smAdminUser;
		private String smAdminPassword;
		private String smDefaultUser;
		private String smProxyUrl;
		private boolean dependencyInjectionEnabled;

		public Builder smAdminUser(String value) {
			smAdminUser = value;
			return this;
		}

		public Builder smAdminPassword(String value) {
			smAdminPassword = value;
			return this;
		}

		public Builder smDefaultUser(String value) {
			smDefaultUser = value;
			return this;
		}

		public Builder smProxyUrl(String value) {
			smProxyUrl = value;
			return this;
		}

		public Builder dependencyInjectionEnabled(boolean value) {
			dependencyInjectionEnabled = value;
			return this;
		}

		public MuxConfiguration build() {
			return new MuxConfiguration(this);
		}
	}
}
