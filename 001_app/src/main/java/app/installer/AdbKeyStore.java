/*
 * Decides which package names count as protected or carry a vendor prefix, builds the tile card
 * selector, and keeps the RSA key and certificate that authenticate ADB connections. ensureKeyPair
 * fills the static key and cert fields, either from files in app storage or freshly generated.
 * TvAdbConnectionManager's getters return those same fields, so ensureKeyPair must run before a
 * connection is opened. The other methods are static and share no state.
 */
package app.installer;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class AdbKeyStore {
	/** True for listed packages, the framework itself, and packages whose name contains
	 *  a settings- or setup-related word. */
	public static final boolean isProtectedPackage(String s) {
		// Exact list matches are checked first. The keyword scan below is a case-insensitive
		// substring test, so a name containing "SetupWizard" is caught by "setup".
		if (PackageLists.protectedPackages.contains(s) || "android".equals(s)) return true;
		List<String> keywords = Arrays.asList("settings", "setup", "provision", "fallback", "wizard");
		for (String keyword : keywords) {
			if (StringsKt.contains(s, keyword, true)) return true;
		}
		return false;
	}

	public static final boolean isXiaomiPackage(String s) {
		return s.startsWith("com.mitv.") || s.startsWith("com.xiaomi.");
	}

	/** Selector that shows the highlighted card while pressed, focused or selected. */
	public static StateListDrawable createTileDrawable(float cardRadius, float borderStroke, boolean wide) {
		StateListDrawable sld = new StateListDrawable();
		CardDrawable highlighted = new CardDrawable(cardRadius, borderStroke, wide, true);
		sld.addState(new int[] { android.R.attr.state_pressed }, highlighted);
		sld.addState(new int[] { android.R.attr.state_focused }, highlighted);
		sld.addState(new int[] { android.R.attr.state_selected }, highlighted);
		// StateListDrawable uses the first entry whose states match, and the empty set matches any
		// state, so this fallback must stay last.
		sld.addState(new int[0], new CardDrawable(cardRadius, borderStroke, wide, 8));
		return sld;
	}

	/** Loads the ADB key pair from app storage, or creates and stores a new RSA key with a
	 *  self-signed certificate when none can be read. */
	public synchronized void ensureKeyPair(Context ctx) throws Exception {
		// Once a key is loaded, later calls return here and reuse the same pair without touching
		// the files.
		if (key != null) return;
		File keyFile = new File(ctx.getFilesDir(), "adb.key");
		File certFile = new File(ctx.getFilesDir(), "adb.crt");
		// Both files must exist. If either is missing, or reading or parsing throws, the catch
		// falls through and a new pair overwrites both files.
		if (keyFile.exists() && certFile.exists()) {
			try (FileInputStream in = new FileInputStream(certFile)) {
				// The key file holds the PKCS#8 encoding that getEncoded produces for an RSA
				// private key when the pair is stored.
				key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(FilesKt.readBytes(keyFile)));
				cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
				return;
			} catch (Exception ignored) {}
		}
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(2048);
		var pair = gen.generateKeyPair();
		X500Name name = new X500Name("CN=AK Home Installer");
		long now = System.currentTimeMillis();
		// Subject and issuer are the same name, and the new private key signs the certificate. The
		// serial number is the current time in milliseconds. Validity starts one day back and ends
		// 30 × 365 days ahead; the 30L keeps 946,080,000,000 ms from overflowing int.
		var holder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L), new Date(now + 30L * 365 * 86400000), name, pair.getPublic())
			.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
		key = pair.getPrivate();
		cert = new JcaX509CertificateConverter().getCertificate(holder);
		// The files are written only after both fields are set, so a failed write still leaves a
		// usable pair in memory for this process.
		FilesKt.writeBytes(keyFile, key.getEncoded());
		FilesKt.writeBytes(certFile, cert.getEncoded());
	}

	/**
	 * Null until ensureKeyPair succeeds; the ADB connection manager reads both fields directly.
	 */
	public static PrivateKey key;
	public static Certificate cert;
	public static final AdbKeyStore INSTANCE = new AdbKeyStore();
}
