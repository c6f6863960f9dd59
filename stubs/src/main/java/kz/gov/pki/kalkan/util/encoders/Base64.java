package kz.gov.pki.kalkan.util.encoders;

/** Stand-in for the provider's Base64 encoder: Bouncy Castle's. */
public class Base64 extends org.bouncycastle.util.encoders.Base64 {
}
