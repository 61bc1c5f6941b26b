/*
 * Declares an empty class in this package with no members.
 */
package google.play.iap.pack;

public class SampleActivityForIAP
{
}
