/*
 * Renders a PDF for an order or request found by clave_mobile, for a delivery found by id_entrega,
 * or for the current trip's product load, and returns its file path. The constructor chosen sets
 * the mode. CreatePDF loads the data, names the file, then runs CreateOutputPdf, CreaDocto and
 * CierraPDF in that order: drawing needs the open page, canvas and paint, and closing finishes
 * whichever page is current. The drawing methods share y, textSize, paint, canvas and page, and
 * every write moves y down. EscribeTexto opens a new page when y nears the bottom, and an empty
 * ruta_final marks failure.
 */
package solmero.optimus.clases;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import solmero.optimus.R;
import solmero.optimus.adapters.DistribucionCls;
import solmero.optimus.adapters.ProductoPedidoCls;
import solmero.optimus.database.RecordPedido;
import solmero.optimus.database.TblEntregas;
import solmero.optimus.database.TblPedidos;
import solmero.optimus.database.TblProductos;
import solmero.optimus.database.TblSession;
import solmero.optimus.liquidacion.LiqProductos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class clsDocto2PDF {
    private Context ctx;
    private RecordPedido pedido;
    /**
     * entrega and entregas are set only when id_entrega is nonzero, and the delivery branch of
     * AddDetallePedido reads entregas to load its rows.
     */
    private DistribucionCls entrega;
    private TblEntregas entregas;

    /**
     * page and canvas always point at the latest started page; EscribeTexto swaps both on a page
     * break, and CierraPDF finishes whichever one is current.
     */
    private PdfDocument.Page page;
    //define canvas for paint
    private Canvas canvas;
    //define a paint for drawing text
    private Paint paint;
    private PdfDocument document;
    private PdfDocument.PageInfo pageInfo;
    private String clave_mobile;

    /**
     * textSize is both the step that y moves per line and the font size, but paint only picks up a
     * change where setTextSize is called. It starts at 16, and AddInfoCliente and AddProductos
     * drop it to 8.
     */
    private float textSize = 16;
    private float marginLeft = 10;
    /**
     * Baseline for the next draw, shared by every writer; EscribeTexto adds textSize after each
     * draw.
     */
    private float y = textSize;

    // size in point
    private int pageHeight = 842; // height = 11.7 in
    /**
     * 595 by 842 points is A4, the size given to every page.
     */
    private int pageWidth = 595; // width = 8.3 in
    /**
     * usableHeight 822 with lineHeight 30 makes EscribeTexto break the page once y exceeds 792.
     * The two body methods test the same pair to decide whether a spare line fits before the date.
     */
    int usableHeight = pageHeight-20;
    int lineHeight = 30;

    /**
     * Page number given to each PageInfo; starts at 1 and grows only in EscribeTexto.
     */
    private int currentPage = 1;
    /**
     * Set once per CreatePDF call, so every page footer and the final date line print the same
     * instant.
     */
    private long momento;
    /**
     * Output path set by getNombreArchivo; it is emptied on any failure and returned as the
     * result.
     */
    private String ruta_final;
    /**
     * A nonzero value makes CreatePDF look up a delivery instead of an order.
     */
    private int id_entrega;
    private boolean es_precarga;
    private boolean es_productos;

    /**
     * Order mode: CreatePDF loads the order by clave_mobile through getPedido.
     */
    public clsDocto2PDF(Context ctx, String clave_mobile) {
        this.clave_mobile = clave_mobile;
        this.ruta_final = "";
        this.id_entrega = 0;
        this.es_precarga = false;
        this.es_productos = false;
        this.ctx = ctx;
    }

    /**
     * With es_precarga true, CreatePDF uses getSolicitud instead, and the document uses the
     * pre-load layout: three columns, quantity totals only, and a folio built from clave_mobile.
     */
    public clsDocto2PDF(Context ctx, String clave_mobile, boolean es_precarga) {
        this.clave_mobile = clave_mobile;
        this.ruta_final = "";
        this.id_entrega = 0;
        this.es_precarga = es_precarga;
        this.es_productos = false;
        this.ctx = ctx;
    }

    /**
     * Product-load mode: no order or delivery is loaded, clave_mobile stays null, and AddProductos
     * draws the body.
     */
    public clsDocto2PDF(Context ctx) {
        this.ruta_final = "";
        this.id_entrega = 0;
        this.es_precarga = false;
        this.es_productos = true;
        this.ctx = ctx;
    }

    /**
     * Delivery mode: es_precarga and es_productos keep their default false, so the customer block
     * and rows come from the delivery record.
     */
    public clsDocto2PDF(Context ctx, int id_entrega) {
        this.id_entrega = id_entrega;
        this.clave_mobile = "";
        this.ruta_final = "";
        this.ctx = ctx;
    }

    /**
     * Builds the path as temp image dir + prefix + current millis + ".pdf", stores it in
     * ruta_final and also returns it. For example, a "V" order at millis 123456 gives
     * "venta_123456.pdf". The prefix follows the flags and tipo_docto, an unlisted type code keeps
     * "docto_", and a null order gives "venta_reparto_".
     */
    private String getNombreArchivo(RecordPedido pedido, DistribucionCls entrega) {

        //Creo el nombre del archivo
        String directorio = Utilerias.GetDirectorioValido(ctx) + ctx.getString(R.string.IMAGES_DIR_TEMP);
        String base_name = "docto_";
        String nombre_archivo;
        if(pedido != null) {
            if (es_productos) {
                base_name = "productos_";
            } else {
                if(es_precarga){
                    base_name = "precarga_";
                }else {
                    switch (pedido.getTipo_docto()) {
                        case "V":
                            base_name = "venta_";
                            break;
                        case "C":
                            base_name = "cambio_prods_";
                            break;
                        case "D":
                            base_name = "sol_cambio_";
                            break;
                        case "R":
                            base_name = "rechazo_";
                            break;
                        case "I":
                            base_name = "inventario_";
                            break;
                        case "P":
                            base_name = "pedido_";
                            break;
                        case "S":
                            base_name = "sol_carga_";
                            break;
                        case "T":
                            base_name = "cotizacion_";
                            break;
                    }
                }
            }
        }else{
            base_name = "venta_reparto_";
        }

        // The millisecond stamp keeps names from separate calls apart.
        nombre_archivo = base_name+ Utilerias.getCalendario().getTimeInMillis();
        String temp_name = nombre_archivo;

        nombre_archivo = nombre_archivo+".pdf";

        ruta_final = directorio + nombre_archivo;

        File dir = new File(directorio);

        // A missing directory is created with its parents. Failure is only logged, and the
        // createTempFile below then throws and empties ruta_final.
        if (!dir.exists()){
            if (!dir.mkdirs()) {
                Log("NO SE CREO el directorio destino de la imagen: " + directorio);
            } else {
                Log("SE CREO el directorio destino de la imagen: " + directorio);
            }
        }else{
            Log("El directorio ya existe: " + directorio);
        }

        // The temp file is created and deleted straight away, which checks that the directory
        // accepts new files; the final name does not use it.
        File filepath = null;
        try {
            filepath = File.createTempFile(temp_name, ".pdf", new File(directorio));
            filepath.delete();
        } catch (IOException e) {
            ruta_final = "";
            e.printStackTrace();
        }

        return ruta_final;
    }

    /**
     * Entry point. It returns ruta_final, which any exception thrown while looking up, naming or
     * drawing empties.
     */
    public String CreatePDF(){
        try {
            momento = Utilerias.getCalendario().getTimeInMillis();

            if(id_entrega == 0) {
                // Products mode loads nothing here; AddProductos reads its data from the session
                // and TblProductos while drawing.
                if(!es_productos) {
                    TblPedidos pedidos = new TblPedidos(ctx, 0);
                    if(es_precarga){
                        pedido = pedidos.getSolicitud(clave_mobile);
                    }else {
                        pedido = pedidos.getPedido(clave_mobile);
                    }
                }
            }else{
                entregas = new TblEntregas(ctx);
                entrega = entregas.getEntrega(id_entrega);
            }

            // The return value is ignored; the call is made for the ruta_final it sets. Drawing
            // below starts only when some data was found or the mode is products.
            getNombreArchivo(pedido, entrega);
            if(pedido != null || entrega != null || es_productos) {
                CreateOutputPdf();
                CreaDocto();
                CierraPDF();
            }
        }catch(Exception ex){
            ex.printStackTrace();
            ruta_final = "";
        }
        return ruta_final;
    }

    /**
     * A write error empties ruta_final, so CreatePDF returns "".
     */
    private void CierraPDF() {
        // close the page
        document.finishPage(page);

        //store content to file
        try (FileOutputStream out = new FileOutputStream(ruta_final)) {
            // writeTo serializes every finished page, and try-with-resources closes the stream
            // even when writing throws.
            document.writeTo(out);
        } catch (Exception e) {
            ruta_final = "";
        }

        //close the document
        document.close();

    }

    /**
     * The header goes first because it draws at fixed top positions; each body part then resets y
     * to its own top margin.
     */
    private void CreaDocto() {
        Log("CreaDocto: Se crea el documento ...");

        AddHeader();
        if(!es_productos) {
            AddInfoCliente();
            AddDetallePedido();
        }else{
            AddProductos();
        }
    }

    /**
     * Lays out the current trip's stock: user, trip number, a five-column table of clave,
     * description, available, waste and their sum, then a totals row. Totals add the unrounded
     * existencias and devoluciones of every row.
     */
    private void AddProductos() {
        Log("AddProductos: Se crea el documento de productos ...");

        // With y at 120 the person line prints at 120, the trip at 136 and the headers at 152, so
        // the rule at y 155 sits just under the headers. The first product prints at 168, and each
        // row then takes 16 points.
        y = 120; //margin top
        textSize = 8;
        paint.setTextSize(textSize);

        //obtengo la info
        TblSession tblSession = new TblSession(ctx);
        SessionCls su_perfil = tblSession.getCurrentSession();
        tblSession.Finalize();
        TblProductos productos = new TblProductos(ctx);
        // The trip number is looked up from the session's branch and user ids.
        int id_viaje = productos.getIdViaje(su_perfil.getIdsucursal(), su_perfil.getIdusuario());

        //persona
        EscribeText("PERSONA: " + su_perfil.getUsuario());

        //separador
        y += textSize;
        //viaje
        EscribeText("NUMERO DE VIAJE: " + id_viaje);
        y += textSize;

        //los encabezados
        EscribeRenglonProducto("Clave", "Producto", "Disp", "Merma", "Total");

        paint.setColor(Color.BLACK);
        canvas.drawLine(marginLeft, 155, pageWidth - marginLeft, 155, paint);

        //separador
        y += textSize;

        //los productos
        List<LiqProductos> listProductos = new ArrayList<>();
        productos.CargaProductos2(listProductos, id_viaje);
        double total_disponible = 0;
        double total_merma = 0;
        for(int i = 0; i < listProductos.size(); i++){
            EscribeRenglonProducto(listProductos.get(i).getClave(), listProductos.get(i).getDescripcion(),
                    "" + Utilerias.Round2Decimals(listProductos.get(i).getExistencias()),
                    "" + Utilerias.Round2Decimals(listProductos.get(i).getDevoluciones()),
                    "" + Utilerias.Round2Decimals(listProductos.get(i).getExistencias()+listProductos.get(i).getDevoluciones()));

            //separador
            y += textSize;

            total_disponible += listProductos.get(i).getExistencias();
            total_merma += listProductos.get(i).getDevoluciones();
        }


        //linea de los totales
        y -= textSize;
        // y is pulled back 8, so the rule falls 8 points under the last row's baseline, and the
        // totals print 16 points below the rule.
        canvas.drawLine(marginLeft, y, pageWidth - marginLeft, y, paint);
        //separador
        y += textSize*2;

        //escribir los totales
        EscribeRenglonProducto("", "TOTALES", "" + Utilerias.Round2Decimals(total_disponible),
                "" + Utilerias.Round2Decimals(total_merma), "" + Utilerias.Round2Decimals(total_disponible+total_merma));
        //separador
        y += textSize*2;
        // A spare line before the date is added only when it fits without forcing a page break.
        if(y+lineHeight < usableHeight) {
            y += textSize;
        }
        //Fecha
        EscribeText("Fecha de impresión: " + Utilerias.getFechaLeida(momento));
    }

    /**
     * Draws the table below the customer block. A normal order gets five columns with price and
     * subtotal, plus the total written in words. A pre-load gets three columns and a quantity
     * total. Without an order, delivery rows are grouped by order, each group with its own totals.
     */
    private void AddDetallePedido() {
        if(!es_precarga) {
            // The margins sit just under the customer block. The order block's rule is at y 183,
            // so headers go at 193 with their rule at 195. A pre-load has no customer lines, so
            // its headers start at 140.
            y = 193; //margin top
            EscribeRenglon("Clave", "Producto", "Precio", "Cantidad", "Subtotal");
            paint.setColor(Color.BLACK);
            canvas.drawLine(marginLeft, 195, pageWidth - marginLeft, 195, paint);
        }else{
            y = 140; //margin top
            EscribeRenglon("Clave", "Producto", "Cantidad");
            paint.setColor(Color.BLACK);
            canvas.drawLine(marginLeft, 142, pageWidth - marginLeft, 142, paint);
        }

        //separador
        y += textSize * 2;

        //ancho de productos
        double cantidad_total = 0.0;
        double importe_total = 0.0;
        if(pedido != null) {
            //los productos
            for (int i = 0; i < pedido.getDetalle().size(); i++) {
                String descripcion = pedido.getDetalle().get(i).getDescripcion();
                if (es_precarga) {
                    EscribeRenglon(pedido.getDetalle().get(i).getClave(), descripcion,
                            Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getCantidad()));
                } else {
                    // A promo text that is null, empty or the literal "null" counts as absent;
                    // otherwise it is appended to the description.
                    if (pedido.getDetalle().get(i).getPromoDesc() == null || pedido.getDetalle().get(i).getPromoDesc().length() <= 0 || pedido.getDetalle().get(i).getPromoDesc().equalsIgnoreCase("null")) {
                        EscribeRenglon(pedido.getDetalle().get(i).getClave(), descripcion,
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getPrecio()),
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getCantidad()),
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getCantidad()*pedido.getDetalle().get(i).getPrecio()));
                    }else{
                        EscribeRenglon(pedido.getDetalle().get(i).getClave(), descripcion+" - PROMO: "+pedido.getDetalle().get(i).getPromoDesc(),
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getPrecio()),
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getCantidad()),
                                Utilerias.FormatoMoneda(pedido.getDetalle().get(i).getCantidad()*pedido.getDetalle().get(i).getPrecio()));

                    }
                    // Only the priced layout builds importe_total; a pre-load sums quantities
                    // only.
                    importe_total += (pedido.getDetalle().get(i).getCantidad()*pedido.getDetalle().get(i).getPrecio());
                }

                //separador
                y += textSize;

                //ancho de productos
                cantidad_total += pedido.getDetalle().get(i).getCantidad();
            }

            //linea de los totales
            canvas.drawLine(marginLeft, y - 8.0f, pageWidth - marginLeft, y - 8.0f, paint);

            if (es_precarga) {
                EscribeRenglon(" ", "Total", Utilerias.FormatoMoneda(cantidad_total));
            } else {
                //escribir los totales
                y += textSize*3;
                EscribeRenglon(" ", " ", "Totales", Utilerias.FormatoMoneda(cantidad_total), Utilerias.FormatoMoneda(importe_total));

                //total con letra
                y += textSize + textSize;
                EscribeText("TOTAL: " + new Num2Letras().cantidadConLetra(String.valueOf(Utilerias.Round2Decimals(importe_total))));
            }
        }else{
            // Delivery rows come as one list in which a row with idproducto 0 opens a new order or
            // return group. When that row is not the first, the group before it is closed with its
            // rule and totals.
            List<ProductoPedidoCls> listProductos = new ArrayList<>();
            entregas.CargaProductosParaEntregar(id_entrega, listProductos, true);

            //totales
            cantidad_total = 0;
            importe_total = 0;

            //los productos
            for (int i = 0; i < listProductos.size(); i++) {
                if(listProductos.get(i).getIdproducto() == 0) {
                    if(i > 0){
                        //linea de los totales
                        canvas.drawLine(marginLeft, y - 4.0f, pageWidth - marginLeft, y - 4.0f, paint);

                        //escribir los totales
                        y += textSize*3;
                        EscribeRenglon("", "Totales", "", Utilerias.FormatoMoneda(cantidad_total), Utilerias.FormatoMoneda(importe_total));

                        //separador
                        y += textSize + textSize;
                    }

                    //escribir el tipo de pedido
                    String tipo_docto = "Pedido";
                    // Type "P" labels the group as an order; any other value labels it a return.
                    if(listProductos.get(i).getTipo().equalsIgnoreCase("P"))
                        tipo_docto = "Pedido";
                    else
                        tipo_docto = "Devolución";
                    EscribeRenglon(tipo_docto+" - " + listProductos.get(i).getClave_pedido(), " ", " ", " ", " ");
                    y += textSize;

                    // Totals restart for each group.
                    cantidad_total = 0.0;
                    importe_total = 0.0;
                }else {
                    String ticket = "";
                    // The ticket text replaces the description unless it is null, empty or "null".
                    if(listProductos.get(i).getTicket() == null || listProductos.get(i).getTicket().length()  == 0 || listProductos.get(i).getTicket().equalsIgnoreCase("null"))
                        ticket = listProductos.get(i).getDescripcion();
                    else
                        ticket = listProductos.get(i).getTicket();

                    // The unit price shown adds ieps and iva to precio. For example precio 10,
                    // ieps 0.80 and iva 1.73 print 12.53, and a quantity of 2 gives a subtotal of
                    // 25.06.
                    EscribeRenglon(listProductos.get(i).getClave(), ticket,
                            Utilerias.FormatoMoneda(listProductos.get(i).getPrecio()+listProductos.get(i).getIeps()+listProductos.get(i).getIva()),
                            Utilerias.FormatoMoneda(listProductos.get(i).getCantidad()),
                            Utilerias.FormatoMoneda(listProductos.get(i).getCantidad() * (listProductos.get(i).getPrecio()+listProductos.get(i).getIeps()+listProductos.get(i).getIva())));
                }
                y += textSize;

                importe_total += (listProductos.get(i).getCantidad() * (listProductos.get(i).getPrecio()+listProductos.get(i).getIeps()+listProductos.get(i).getIva()));

                //ancho de productos
                cantidad_total += listProductos.get(i).getCantidad();
            }
            //linea de los totales
            canvas.drawLine(marginLeft, y - 4.0f, pageWidth - marginLeft, y - 4.0f, paint);

            //escribir los totales
            y += textSize*3;
            EscribeRenglon("", "Totales", "", Utilerias.FormatoMoneda(cantidad_total), Utilerias.FormatoMoneda(importe_total));

            //separador
            y += textSize + textSize;
        }

        // As in AddProductos, the spare line is added only when it fits on the page.
        if(y+lineHeight < usableHeight) {
            y += textSize;
        }
        //Fecha
        EscribeText("Fecha de impresión: " + Utilerias.getFechaLeida(momento));
    }

    /**
     * Five columns at x 10, 92, 416, 468 and 520. Each EscribeTexto moves y down a line, so y is
     * pulled back after every column but the last; all five share one baseline and y ends one line
     * below it. If a column forces a page break, the rest of the row prints on the new page at y
     * 20.
     */
    private void EscribeRenglon(String clave, String producto, String precio, String cantidad, String subtotal) {
        float width1 = 82;
        float width2 = 324;
        float width3 = 52;
        float width4 = 52;

        EscribeTexto(clave, marginLeft);
        y -= textSize;

        EscribeTexto(producto, marginLeft + width1);
        y -= textSize;

        EscribeTexto(precio, marginLeft + width1 + width2);
        y -= textSize;

        EscribeTexto(cantidad, marginLeft + width1 + width2 + width3);
        y -= textSize;

        EscribeTexto(subtotal, marginLeft + width1 + width2 + width3 + width4);
    }

    /**
     * Same scheme for the product sheet, with columns at x 10, 92, 370, 440 and 520.
     */
    private void EscribeRenglonProducto(String producto, String descripcion, String disponible, String merma, String total) {
        float width1 = 82;
        float width2 = 278;
        float width3 = 70;
        float width4 = 80;

        EscribeTexto(producto, marginLeft);
        y -= textSize;

        EscribeTexto(descripcion, marginLeft + width1);
        y -= textSize;

        EscribeTexto(disponible, marginLeft + width1 + width2);
        y -= textSize;

        EscribeTexto(merma, marginLeft + width1 + width2 + width3);
        y -= textSize;

        EscribeTexto(total, marginLeft + width1 + width2 + width3 + width4);
    }

    /**
     * Three-column variant used by pre-loads, at x 10, 92 and 416.
     */
    private void EscribeRenglon(String clave, String producto, String cantidad) {
        float width1 = 82;
        float width2 = 324;

        EscribeTexto(clave, marginLeft);
        y -= textSize;

        EscribeTexto(producto, marginLeft + width1);
        y -= textSize;

        EscribeTexto(cantidad, marginLeft + width1 + width2);
    }

    /**
     * Writes the company block from the session and, outside pre-load mode, the customer block
     * from the order or the delivery. Setting both paint and textSize to 8 here sets the size for
     * everything drawn after it.
     */
    private void AddInfoCliente() {
        TblSession tblSession = new TblSession(ctx);
        SessionCls su_perfil = tblSession.getCurrentSession();
        tblSession.Finalize();

        // For an order, lines print at 95, 103, 111 and 119, a blank line at 127, then customer
        // lines from 135 to 175, which leaves y at 183, where the rule is drawn.
        y = 95; //margin top
        paint.setTextSize(8);
        textSize = 8;

        EscribeText(su_perfil.getRfc().toUpperCase());
        EscribeText(su_perfil.getEmpresa().toUpperCase());
        //direccion de la sucursal
        EscribeText(su_perfil.getDireccion().toUpperCase() + " COL/FRACC. " + su_perfil.getColonia() + " CP. "
                + su_perfil.getE_cp());
        //vendedor
        EscribeText("VENDEDOR: " + su_perfil.getUsuario() + " " + su_perfil.getApellidos());
        //comentarios de precarga
        if(es_precarga && this.pedido.getClave_mobile() != null && !this.pedido.getClave_mobile().equalsIgnoreCase("null")){
            EscribeText("COMENTARIOS: "+this.pedido.getClave_mobile());
        }

        //separador
        EscribeText(" ");

        if(!es_precarga) {
            if (pedido != null) {
                //clave del cliente
                if (pedido.getClave() == null || pedido.getClave().length() == 0 || pedido.getClave().equalsIgnoreCase("null")) {
                    pedido.setClave("");
                }
                EscribeText("CLAVE: " + pedido.getClave());
                //el cliente
                EscribeText(pedido.getCliente());
                //la direccion
                EscribeText("DIRECCION: " + pedido.getDireccion());
                //el tipo de lista
                EscribeText("LISTA DE PRECIO: " + pedido.getStrLista_precio());
                //fecha
                EscribeText("FECHA: " + Utilerias.getFechaLeida(pedido.getFecha()));
                //comentarios
                EscribeText("COMENTARIOS: " + pedido.getComentarios());
            } else {
                //clave del cliente
                EscribeText("CLAVE: " + entrega.getClave());
                //el cliente
                EscribeText(entrega.getCliente());
                //la direccion
                EscribeText("DIRECCION: " + entrega.getDireccion());
                //el tipo de lista
                EscribeText("LISTA DE PRECIO: " + entrega.getLista_precio());
                //fecha
                EscribeText("FECHA: " + Utilerias.getFechaLeida(entrega.getMom_fin()));
                //metodo de pago
                EscribeText("METODO DE PAGO: " + entrega.getMetodo_pago());
            }

            paint.setColor(Color.BLACK);
            canvas.drawLine(marginLeft, 183, pageWidth - marginLeft, 183, paint);
        }

    }

    /**
     * Draws the colored type badge at the top right, then the folio, the company logo and a rule
     * at y 80. The badge color and label follow the mode and tipo_docto; an unlisted type gives an
     * empty label in rectPaint's initial color.
     */
    private void AddHeader() {

        String tipo_orden = "VENTA";

        Paint rectPaint = new Paint();
        if(pedido != null) {
            if(es_precarga){
                tipo_orden = "PRE-CARGA";
                rectPaint.setColor(Color.rgb(176, 176, 176));
            }else {
                switch (pedido.getTipo_docto()) {
                    case "P":
                        rectPaint.setColor(Color.rgb(51, 175, 255));
                        tipo_orden = "PEDIDO";
                        break;
                    case "V":
                        rectPaint.setColor(Color.rgb(30, 233, 163));
                        tipo_orden = "VENTA";
                        break;
                    case "C":
                        rectPaint.setColor(Color.rgb(233, 30, 154));
                        tipo_orden = "CAMBIO PRODUCTOS";
                        break;
                    case "D":
                        rectPaint.setColor(Color.rgb(233, 131, 30));
                        tipo_orden = "SOL CAMBIOS";
                        break;
                    case "R":
                        rectPaint.setColor(Color.rgb(233, 30, 33));
                        tipo_orden = "RECHAZO";
                        break;
                    case "I":
                        rectPaint.setColor(Color.rgb(176, 176, 176));
                        tipo_orden = "CONCESION";
                        break;
                    case "S":
                        rectPaint.setColor(Color.rgb(176, 176, 176));
                        tipo_orden = "PRE-CARGA";
                        break;
                    case "T":
                        rectPaint.setColor(Color.rgb(255, 87, 51));
                        tipo_orden = "COTIZACION";
                        break;
                    default:
                        tipo_orden = "";
                        break;
                }
            }
        }else{
            if (es_productos) {
                rectPaint.setColor(Color.rgb(30, 233, 163));
                tipo_orden = "CARGA PRODUCTOS";
            } else {
                rectPaint.setColor(Color.rgb(30, 233, 163));
                tipo_orden = "VENTA";
            }
        }
        Rect bounds = new Rect();
        rectPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        rectPaint.setTextSize(20);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setFakeBoldText(true);
        // The badge width follows the measured label. For a label 60 wide, the box spans x 485 to
        // 585 and the white text starts at 505, leaving 20 points on each side.
        rectPaint.getTextBounds(tipo_orden, 0, tipo_orden.length(), bounds);
        int text_width = bounds.width();
        canvas.drawRect(pageWidth-(text_width+40)-10, 20, pageWidth-10, 50, rectPaint);
        rectPaint.setColor(Color.WHITE);
        canvas.drawText(tipo_orden, pageWidth-(text_width+20)-10, 42, rectPaint);

        //obtengo la info
        TblSession tblSession = new TblSession(ctx);
        SessionCls su_perfil = tblSession.getCurrentSession();
        tblSession.Finalize();

        //FOLIO
        rectPaint.setColor(Color.BLACK);
        rectPaint.setTextSize(10);
        // The folio's position comes from measuring the label again at size 10, not the folio
        // text.
        rectPaint.getTextBounds(tipo_orden, 0, tipo_orden.length(), bounds);
        int text_width_folio = bounds.width();
        if(pedido != null) {
            if(!es_precarga) {
                canvas.drawText("FOLIO: " + su_perfil.getIdusuario() + "-" + pedido.getNum_docto(), pageWidth - (text_width_folio+20) - 40, 70, rectPaint);
            }else{
                // In pre-load mode clave_mobile is parsed with Long.decode. A value that is not a
                // number throws, and CreatePDF catches that and returns "".
                canvas.drawText(Utilerias.getMomentoByLong(Long.decode(clave_mobile)), pageWidth - (text_width_folio+20) - 40, 70, rectPaint);
            }
        }

        // The logo file, logo_<idempresa>_small.png, lives in the same temp dir as the output. It
        // is drawn scaled into a 65-point square at 10,10, and only when it exists.
        String dirLogo = Utilerias.GetDirectorioValido(ctx) + ctx.getString(R.string.IMAGES_DIR_TEMP);
        String fileLogo = dirLogo + "logo_"+ su_perfil.getIdempresa()+"_small.png";
        File  imgFile = new  File(fileLogo);

        if (imgFile.exists()) {
            //obtenemos el mapa de bits del logo
            Bitmap mapa_de_bits = BitmapFactory.decodeFile(fileLogo);

            //pintamos el logo
            canvas.drawBitmap(mapa_de_bits, null, new RectF(10, 10, 75,75), null);
        }

        rectPaint.setColor(Color.BLACK);

        canvas.drawLine(marginLeft, 80, pageWidth - marginLeft, 80, rectPaint);

    }

    /**
     * Opens the document and page 1 at A4 size. canvas and paint must exist before any drawing,
     * and paint starts at textSize 16 until a body method lowers it.
     */
    private void CreateOutputPdf() throws Exception {

        document = new PdfDocument();
        //crate a page description
        pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, currentPage).create();
        // start a page
        page = document.startPage(pageInfo);

        //set canvas and paint
        canvas = page.getCanvas();
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);

    }


    /**
     * Draws nothing for null, empty and the literal "null", but still moves y down a line, so a
     * row's later columns keep its baseline. Before drawing, a line that would pass usableHeight
     * (y above 792 with the defaults) first gets the date footer on the current page, then a new
     * page with the next number is started and y restarts at 20. paint is kept, so the text size
     * carries over to the new page.
     */
    private void EscribeTexto(String texto, float left) {
        if (texto==null || texto.equalsIgnoreCase("null") || texto.isEmpty()) {
            y += textSize;
            return;
        }
        if (y+lineHeight > usableHeight) {
            // The footer is drawn at the x of the text that forced the break, not at the margin.
            canvas.drawText("Fecha de impresión: " + Utilerias.getFechaLeida(momento), left, y, paint);

            //close the page
            document.finishPage(page);

            currentPage ++;
            pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, currentPage).create();
            page = document.startPage(pageInfo);
            canvas = page.getCanvas();

            y = 20;
        }

        canvas.drawText(texto, left, y, paint);
        y += textSize;
    }

    /**
     * Single-column line at the left margin.
     */
    private void EscribeText(String texto) {
        EscribeTexto(texto, marginLeft);
    }

    /**
     * Debug output under the tag "Optimus".
     */
    private void Log(String texto){
        Log.d("Optimus", texto);
    }


}
