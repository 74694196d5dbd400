/*
 * Reads the host package's signing certificates through the package manager, parses each one as
 * X.509, and returns false as soon as a subject names the Android debug certificate; no context,
 * no signatures or any exception also gives false.
 */
package com.galvera.Galvera.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Whether the host package is release-signed: it has signatures and none is the Android debug
 * certificate. False when no context is known yet or the check fails.
 */
public final class SignatureCheck
{
	private SignatureCheck()
	{}

	public static boolean isSigned()
	{
		Context ctx = FileUtils.getContext();
		if (ctx == null)
		{
			return false;
		}
		try
		{
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0)
			{
				return false;
			}
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (Signature signature : info.signatures)
			{
				// The signature bytes are the DER-encoded certificate, which the X.509 factory
				// parses.
				X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
				// A substring match on the subject name, so any subject that contains this text
				// counts as debug.
				if (cert.getSubjectX500Principal().getName().contains("CN=Android Debug"))
				{
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
