// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub, shipped only inside the product):
// modify calls nothing of it.
package com.zerog.ia.api.pub;

public class InstallerProxy {
}
