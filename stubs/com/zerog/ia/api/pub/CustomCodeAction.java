// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub, shipped only inside the product):
// only the members that modify uses or overrides.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

    public abstract void install(InstallerProxy iap) throws InstallException;

    public abstract void uninstall(UninstallerProxy uap) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();
}
