/*
 * Builds SQL text for copying sales orders between two databases. findDadosBDHorr returns a model
 * holding a SELECT of orders with situacao 'N', tagged for the HORR side, and runs nothing itself.
 * putDadosBDMentor takes a ResultSet whose first four columns follow that SELECT's order, and a
 * connection to the MENTOR side. For each row it looks up PEDIDO by client order number and
 * produces an UPDATE or an INSERT string. The strings are collected, not executed, and returned in
 * a model tagged for MENTOR; the private helpers turn values into SQL literals followed by a
 * separator.
 */
package branefen.utilities.importacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class UtilPedidoVenda {

    /**
     * Column order matters: putDadosBDMentor reads positions 1 to 4 as order number,
     * representative, client and emission date.
     */
    public IntegradorModel findDadosBDHorr() {
        IntegradorModel model = new IntegradorModel();
        String comando = "select "
                + "\"numPedido\", "
                + "\"codRepresentante\", "
                + "\"codCliente\", "
                + " \"datEmissao\", "
                + " \"datEntrega\", "
                + " \"codCondPagamento\", "
                + " \"codCondPagamento\", "
                + " \"codTipoPagamento\", "
                + " \"obsPedido\", "
                + " \"valPedido\", "
                + " \"valDesconto\", "
                + " \"perDesconto1\", "
                + " \"perFrete\", "
                + " \"perComissao\", "
                + " \"xTipoFrete\", "
                + " \"vlrFrete\", "
                + " \"vlrFrete\" "
                + " from \"PedidoVenda\" "
                + " where \"situacao\" = 'N';";
        model.setComandoSql(comando);
        model.setTipo(ConstantsTipoComandoBD.SELECT);
        model.setMentorHorr(ConstantsIntegrador.HORR); // O ResultSet é do banco HORR
        return model;
    }

    public IntegradorModel putDadosBDMentor(ResultSet rs, Connection connection) throws SQLException {
        // Holds one SQL string per row read; an empty ResultSet still yields a model, with an
        // empty list.
        List message = new ArrayList();
        while (rs.next()) {
            Integer codCliente;
            Integer numPedido;
            Integer codRepresentante;
            String dataEmissao;

            // getInt returns 0 for SQL NULL, so a missing number becomes 0 and not null.
            numPedido = rs.getInt(1);
            codRepresentante = rs.getInt(2);
            codCliente = rs.getInt(3);
            dataEmissao = rs.getString(4);

            // A new Statement is made for each row and closed right after the id is read, since
            // closing it also closes rsMentor.
            Statement st = connection.createStatement();
            String query = "select p.id_pedido from PEDIDO p where p.nr_pedido_cliente = ";
            // Order 123 gives "... nr_pedido_cliente = '123';", so the number is compared as text.
            query = query + montarVariavelTextoAspaSimples(numPedido.toString(), ";");

            ResultSet rsMentor = st.executeQuery(query);

            // Pedido já existente no Mentor: atualiza; caso contrário, insere
            String nrPedidoMentor = rsMentor.next() ? rsMentor.getString(1) : null;
            st.close();

            String comando = "";
            // An empty id is handled like a missing one, so the order is inserted.
            if (nrPedidoMentor != null && !nrPedidoMentor.isEmpty()) {
                // With representative 5, client 9 and id 42 this builds "update pedido p set
                // p.id_representante =5,  p.id_cliente = 9,  p.data_emissao = '<dd.mm.yyyy>' where
                // p.id_pedido = 42; ".
                comando = "update pedido p set p.id_representante =";
                comando = comando + montarVariavelInteger(codRepresentante,", ");
                comando = comando + " p.id_cliente = ";
                comando = comando + montarVariavelInteger(codCliente,", ");
                comando = comando + " p.data_emissao = ";
                comando = comando + montarVariavelData(dataEmissao," ");
                comando = comando + "where p.id_pedido = " + nrPedidoMentor + "; ";
                message.add(comando);
            } else {
                // The new ID_PEDIDO comes from gen_id on gen_pedido_teste; the emission date is
                // not part of the insert. Representative 5, client 9 and order 123 give "...,1),5,
                // 9, '123' ); ".
                comando = "INSERT INTO PEDIDO(ID_PEDIDO, ID_REPRESENTANTE, ID_CLIENTE, NR_PEDIDO_CLIENTE) VALUES (gen_id(gen_pedido_teste,1),";
                comando = comando + montarVariavelInteger(codRepresentante,", ");
                comando = comando + montarVariavelInteger(codCliente,", ");
                comando = comando + montarVariavelTextoAspaSimples(numPedido.toString()," ");
                comando = comando + "); ";
                message.add(comando);
            }
        }
        IntegradorModel model = new IntegradorModel();
        // The type is INSERT even when the list holds UPDATE commands.
        model.setTipo(ConstantsTipoComandoBD.INSERT);
        model.setDados(message);
        model.setMentorHorr(ConstantsIntegrador.MENTOR);
        return model;
    }

    /**
     * Strips characters through ClearUtil.clearSpecialCharacXML and then uppercases the result.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Text O'Neil with separator ", " becomes 'O''Neil', because embedded single quotes are
     * doubled.
     */
    private String montarVariavelTextoAspaSimples(String texto, String ultCaracter) {

        String resultado = "'";
        resultado = resultado + escaparAspaSimples(texto);
        resultado = resultado + "'";
        resultado = resultado + ultCaracter;

        return resultado;
    }

    private String escaparAspaSimples(String texto) {
        return texto.replace("'", "''");
    }

    /**
     * Wraps the text in double quotes with no escaping, then appends the separator.
     */
    private String montarVariavelTextoAspaDupla(String texto, String ultCaracter) {

        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";
        resultado = resultado + ultCaracter;

        return resultado;
    }

    /**
     * Turns 'yyyy-mm-dd' into 'dd.mm.yyyy': joins characters 8-9, 5-6 and 0-3 with dots. The text
     * must have at least 10 characters, or substring throws.
     */
    private String montarVariavelData(String texto, String ultCaracter) {

        String resultado = "'";
        resultado = resultado + escaparAspaSimples(texto.substring(8, 10));
        resultado = resultado + ".";
        resultado = resultado + escaparAspaSimples(texto.substring(5, 7));
        resultado = resultado + ".";
        resultado = resultado + escaparAspaSimples(texto.substring(0, 4));
        resultado = resultado + "'";
        resultado = resultado + ultCaracter;

        return resultado;
    }

    /**
     * Uses toString, so a null number throws; here the values come from getInt and are never null.
     */
    private String montarVariavelInteger(Number texto, String ultCaracter) {

        String resultado = texto.toString();
        resultado = resultado + ultCaracter;

        return resultado;
    }
}
