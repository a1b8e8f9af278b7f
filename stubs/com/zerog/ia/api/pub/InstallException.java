// Stand-in for InstallAnywhere's API (com.zerog.ia.api.pub, shipped only inside the product).
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
}
