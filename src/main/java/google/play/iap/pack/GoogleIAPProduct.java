/*
 * Holds one product's numeric ID and SKU, with name, price text and description that start empty
 * until setProductInfo fills them.
 */
package google.play.iap.pack;

public class GoogleIAPProduct
{
	public int nID;
	public String sku;
	public String name;
	public String price_str;
	public String description;

	public GoogleIAPProduct(int ID, String id_name)
	{
		nID = ID;
		sku = id_name;

		name = "";
		price_str = "";
		description = "";
	}

	public void setProductInfo(String _name, String _price_str, String _description)
	{
		name = _name;
		price_str = _price_str;
		description = _description;
	}
}
