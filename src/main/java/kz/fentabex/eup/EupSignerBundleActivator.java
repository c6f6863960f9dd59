/*
 * On bundle start, creates one EupSignerService, makes the shared log and KALKAN provider services
 * discoverable before anything is logged, and registers the service as a ModuleService under the
 * module property kz.fentabex.eup.eupsigner; stop does nothing.
 */
package kz.fentabex.eup;

import java.util.Hashtable;

import kz.gov.pki.knca.BundleLog;
import kz.gov.pki.knca.BundleProvider;
import kz.gov.pki.osgi.layer.api.ModuleService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class EupSignerBundleActivator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        EupSignerService eupService = new EupSignerService();

        BundleLog.LOG.discoverLogService();
        BundleProvider.KALKAN.discoverProviderService();

        BundleLog.LOG.info(eupService + " getting started.");

        registerService(context, eupService);
    }

    public void stop(BundleContext context) throws Exception {

    }

    /**
     * Other bundles can find this signer by filtering on the module property in this table.
     */
    private void registerService(BundleContext context, EupSignerService eupService) {
        Hashtable<String, String> props = new Hashtable<>();
        props.put("module", "kz.fentabex.eup.eupsigner");
        context.registerService(ModuleService.class.getName(), eupService, props);
    }
}
