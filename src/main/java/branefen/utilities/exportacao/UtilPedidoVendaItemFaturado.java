/*
 * Builds the SQL for an invoice-status sync. findDadosBDMentor describes a SELECT, tagged MENTOR,
 * of orders that have a mobile id and whose invoice has status 100 and was issued in the last dias
 * days. putDadosBDHorr reads that query's rows by column position and turns each into an UPDATE,
 * tagged HORR, that writes an invoiced-status text onto the matching "PedidoVenda" row.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilPedidoVendaItemFaturado {

    /**
     * Only describes the query and does not run it. dias must not be null, because it is unboxed
     * to be negated.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao, Integer dias){
        // The window runs from dias days before now to today, both as quoted dd.MM.yyyy literals;
        // for example, dias = 7 reaches back seven days.
        String dataInicial = new DateUtil().formatarDataComAspasSimples(DateUtil.nextDays(new Date(),-dias), "dd.MM.yyyy");
        String dataFinal = new DateUtil().formatarDataComAspasSimples(new Date(), "dd.MM.yyyy");
        IntegradorModel i = new IntegradorModel();
        // Columns come in the order putDadosBDHorr reads them: order id, invoice number, issue
        // date.
        String comando = "select p.id_pedido,  n.numero_nota, n.data_emissao" +
                                " from nota_propria n" +
                                " inner join expedicao e on e.id_expedicao = n.id_expedicao" +
                                " inner join pedido p on p.id_pedido = e.id_pedido where n.status = 100" +
                                " and p.id_pedido_mobile is not null" +
                                " and n.data_emissao between";

        comando = comando + dataInicial;
        comando = comando + " and ";
        comando = comando + dataFinal;
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Builds one UPDATE per row, and an empty result set gives an empty list. rs.getInt returns 0
     * for SQL NULL, so a missing id or number is written as 0.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<Object> comandos = new ArrayList();
        while (rs.next()){
            Integer idPedido = rs.getInt(1);
            Integer numeroNota  = rs.getInt(2);
            String dataEmissao = new DateUtil().formatarData(rs.getDate(3), "dd-MM-yyyy");
            // For invoice 1234 this gives FATURADO NF: 1234 Emissao: followed by the issue date as
            // dd-MM-yyyy.
            String situacao = "FATURADO NF: " + numeroNota.toString() + " Emissao:" + dataEmissao;
            String comando = "UPDATE \"PedidoVenda\" SET";
            comando += montarParametro("situacao", " = ");
            comando += montarVariavel(situacao, " ");

            comando += "WHERE ";
            comando += montarParametro("numPedidoERP", " = ");
            comando += montarVariavel(idPedido.toString(), " ");
            comandos.add(comando);
        }
        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);
        return i;
    }

    /**
     * Wraps texto in single quotes and appends ultCaracter as the separator before the next
     * fragment. A null texto is concatenated as the word null between the quotes.
     */
    private String  montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        // single quotes inside the literal are doubled so the SQL stays valid
        s = s + (texto == null ? null : texto.replace("'", "''"));
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Double quotes keep mixed-case names such as numPedidoERP exact, since unquoted SQL
     * identifiers are case-folded.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }

}
