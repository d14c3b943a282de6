package solmero.optimus.adapters;

/**
 * ArqueoActivity declares a field of this type and never creates one.
 */
public class ProductosPedidosSimpleAdapter {
}
