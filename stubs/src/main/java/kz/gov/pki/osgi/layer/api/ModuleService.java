package kz.gov.pki.osgi.layer.api;

/** Stand-in for the layer's module API: a module answers the JSON messages sent to it. */
public interface ModuleService {

    String process(String json, String headers);
}
