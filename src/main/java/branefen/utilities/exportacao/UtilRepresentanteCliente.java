/*
 * Builds the SQL that syncs the representative assigned to each active client. It reads from
 * cliente_faturamento and writes into "RepresentanteCliente". findDadosBDMentor produces the
 * SELECT tagged MENTOR. putDadosBDHorr turns each row of its result (client id, representative id)
 * into one update-or-insert statement, tagged HORR.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilRepresentanteCliente {

    /**
     * The representative comes from the client's cliente_faturamento record. Only clients whose
     * pessoa has ativo = 1 are selected.
     */
    public IntegradorModel findDadosBDMentor( Date dataUltimaSincronizacao ) {
        IntegradorModel integrador = new IntegradorModel();
        String comando = "select c.id_cliente, cf.id_representante " +
                " from Cliente c " +
                " inner join pessoa p on p.id_pessoa = c.id_pessoa" +
                " inner join cliente_faturamento cf on cf.id_cliente_faturamento = c.id_cliente_faturamento " +
                " where p.ativo = 1";
        // Without a sync date every active client is returned. With one, only clients whose
        // data_atualizacao is later than that date are returned.
        if (dataUltimaSincronizacao != null) {
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);
        return integrador;
    }
    /**
     * Column 1 is the client id and column 2 the representative id, in the order findDadosBDMentor
     * selects them. An empty result set yields an empty statement list.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {

        List<String> comandos = new ArrayList<>();

        while (rs.next()) {

            Integer id = rs.getInt(1);
            // A NULL id_representante is read by getInt as 0 and written as '0'.
            Integer idRepresentante = rs.getInt(2);

            // The key is codCliente alone, so a client keeps one row here and a later sync
            // replaces its representative. Example: client 100 moving to representative 7 updates
            // codRepresentante to '7'. If no row matches, the INSERT after the CTE creates (7,
            // 100) instead.
            String comando = "WITH upsert AS( UPDATE \"RepresentanteCliente\" SET " ;
            comando += montarParametro("codRepresentante", " = ");
            comando += montarVariavel(idRepresentante.toString(), " ");
            comando += "WHERE " ;
            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";
            // The column list and the SELECT values below are paired by position.
            comando += "INSERT INTO \"RepresentanteCliente\"(";
            comando += montarParametro("codRepresentante", ", ");
            comando += montarParametro("codCliente", " ) ");
            comando += " SELECT ";
            comando += montarVariavel(idRepresentante.toString(), ", ");
            comando += montarVariavel(id.toString(), " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";


            comandos.add(comando);



        }
        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    private String clearAndUpperCaseString(String valor)  {
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }

    /**
     * Wraps the text in single quotes and appends the separator. In this class it only receives
     * Integer.toString output.
     */
    private String montarVariavel(String texto, String ultCaracter){
        String resultado = "'";
        resultado += texto;
        resultado += "'";
        resultado += ultCaracter;
        return resultado;
    }

    /**
     * Double-quoting keeps the camel-case names exact in PostgreSQL.
     */
    private String montarParametro(String texto, String ultCaracter){
        String resultado = "\"";
        resultado += texto;
        resultado += "\"";
        resultado += ultCaracter;
        return resultado;
    }

    private String getTipoPessoa(String cnpj){

        if(cnpj.trim().length() == 11){
            return "F";
        }
        return "J";
    }

    private String getNomeFantasia( String nomeFantasia, String nome ) {
        if ( ( nomeFantasia == null ) || ( nomeFantasia.trim().length() == 0 ) ) {
            return nome;
        }
        return nomeFantasia;
    }


}
