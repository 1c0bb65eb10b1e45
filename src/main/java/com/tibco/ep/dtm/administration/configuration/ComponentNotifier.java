package com.tibco.ep.dtm.administration.configuration;

import com.kabira.platform.component.ComponentException;
import com.kabira.platform.component.Notifier;
import com.kabira.platform.management.Target;

/**
 * Component-level notifier.
 */
public class ComponentNotifier extends Notifier {

    /**
     * Registered before configuration is initialized, so the target is available while
     * configuration is processed.
     */
    @Override
    protected void preConfigurationInitialize() throws ComponentException {

        /* Register the management target */
        Target.register(ConfigurationTarget.class);
    }

    /**
     * Unregisters the target by its name.
     */
    @Override
    protected void postConfigurationTerminate() {

        /* Unregister the management target */
        Target.unregister(ConfigurationTarget.TARGET_NAME);
    }
}
