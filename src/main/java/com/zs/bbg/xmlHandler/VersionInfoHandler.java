/*
 * Parses a version check reply. startDocument makes a fresh VersionInfo, and endElement copies the
 * text of eight tags into it by name, ignoring case and nesting. Every value, HasNewVersion and
 * MustUpdate included, is kept as a string.
 */
package com.zs.bbg.xmlHandler;

import com.zs.bbg.vo.VersionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 版本检查 handler: reads an app_version_get_Response document into a VersionInfo.
 */
public class VersionInfoHandler extends XmlHandler {

	private VersionInfo versionInfo;

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		versionInfo = new VersionInfo();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		// The flags stay strings; this handler does not decide whether an update is needed, it
		// only records what the reply says.
		if (localName.equalsIgnoreCase("HasNewVersion")) {
			versionInfo.setHasNewVersion(builder.toString());
		} else if (localName.equalsIgnoreCase("MustUpdate")) {
			versionInfo.setMustUpdate(builder.toString());
		} else if (localName.equalsIgnoreCase("VersionNeedUpgrade")) {
			versionInfo.setVersionNeedUpgrade(builder.toString());
		} else if (localName.equalsIgnoreCase("URL")) {
			versionInfo.setURL(builder.toString());
		} else if (localName.equalsIgnoreCase("Number")) {
			versionInfo.setNumber(builder.toString());
		} else if (localName.equalsIgnoreCase("Note")) {
			versionInfo.setNote(builder.toString());
		} else if (localName.equalsIgnoreCase("ReleaseDate")) {
			versionInfo.setReleaseDate(builder.toString());
		} else if (localName.equalsIgnoreCase("OS")) {
			versionInfo.setOS(builder.toString());
		}
	}

	public VersionInfo getVersionInfo() {
		return versionInfo;
	}
}
