package com.vallavio.aberdeen.interop.witsml;

/**
 * The proxy a SOAP client goes through; a WITSMLSoap carries one (null for none).
 */
public class ProxyData {
}
