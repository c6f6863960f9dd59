package kz.gov.pki.knca;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** Stand-in for the layer's crypto provider service: a provider named KALKAN with Bouncy Castle's services. */
public enum BundleProvider {
    KALKAN;

    public void discoverProviderService() {
        if (Security.getProvider(name()) == null) {
            Provider provider = new Provider(name(), "1.0", "Bouncy Castle services") {
            };
            provider.putAll(new BouncyCastleProvider());
            Security.addProvider(provider);
        }
    }

    public Provider getProvider() {
        return Security.getProvider(name());
    }
}
