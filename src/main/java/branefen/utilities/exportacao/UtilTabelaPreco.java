/*
 * Builds the SQL that copies price tables still in force into "TabelaPreco". findDadosBDMentor
 * produces a SELECT tagged MENTOR that joins each tabela_preco_pessoa to its base table and
 * person. putDadosBDHorr turns each row into one update-or-insert statement tagged HORR, whose
 * description combines the base description with the person's name.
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

public class UtilTabelaPreco {

    /**
     * DISTINCT applies to the whole selected row, not only to the id in parentheses. Rows collapse
     * only when id, description and name are all equal.
     */
    public IntegradorModel findDadosBDMentor( Date dataUltimaSincronizacao ) {
        IntegradorModel integrador = new IntegradorModel();
        String comando = "select distinct(t.id_tabela_preco_pessoa), b.descricao, p.nome " +
                " from TABELA_PRECO_PESSOA t " +
                " inner join tabela_preco_base b on t.id_tabela_base = b.id_tabela_preco_base" +
                " inner join pessoa p on p.id_pessoa = t.id_pessoa";
        // The validity filter always applies. Only base tables whose data_final is today or later
        // are exported, whether or not a sync date is given.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " where b.data_final >= ";
        comando += date;
        comando += " ";
        // A sync date further narrows the result to tables whose data_atualizacao is later than
        // that date. Without one, every table that is still valid is returned.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and t.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);
        return integrador;
    }
    /**
     * Columns are 1 id_tabela_preco_pessoa, 2 base description and 3 person name, read by
     * position. An empty result set yields an empty list.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {

        List<String> comandos = new ArrayList<>();

        while (rs.next()) {

            Integer id = rs.getInt(1);

            String descricao = clearAndUpperCaseString(rs.getString(2));
            String nome = clearAndUpperCaseString(rs.getString(3));

            String comando = "WITH upsert AS( UPDATE \"TabelaPreco\" SET " ;
            comando += montarParametro("descricao", " = ");
            // The stored description is "<DESCRIPTION> - <NAME>". For example, base "PADRAO" and
            // person "LOJA CENTRO" give 'PADRAO - LOJA CENTRO', both parts cleaned and upper-cased
            // first. Both minimum order values are reset to 0.00 on every sync.
            comando += montarVariavel(descricao+" - "+nome, ", ");
            comando += montarParametro("valPedMinCIF", " = ");
            comando += montarVariavel("0.00", ", ");
            comando += montarParametro("valPedMinFOB", " = ");
            comando += montarVariavel("0.00", " ");
            comando += "WHERE " ;
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";
            // xTipoAlteracaoPreco appears only in the INSERT. An existing table keeps its current
            // value, and only a new one gets the constant below. Columns and values are paired by
            // position.
            comando += "INSERT INTO \"TabelaPreco\"(";
            comando += montarParametro("codTabelaPreco", ", ");
            comando += montarParametro("xTipoAlteracaoPreco", ", ");
            comando += montarParametro("valPedMinCIF", ", ");
            comando += montarParametro("valPedMinFOB", ", ");
            comando += montarParametro("descricao", " ) ");

            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
            comando += montarVariavel("==", ", ");
            comando += montarVariavel("0.00", ", ");
            comando += montarVariavel("0.00", ", ");
            comando += montarVariavel(descricao+" - "+nome, " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";


            comandos.add(comando);



        }
        // The statements follow result-set order and are tagged UPDATE and HORR.
        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    /**
     * The value is cleaned with ClearUtil.clearSpecialCharacXML and then upper-cased.
     */
    private String clearAndUpperCaseString(String valor)  {
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }

    /**
     * Produces a single-quoted literal plus the separator. A null value becomes the text 'null'.
     */
    private String montarVariavel(String texto, String ultCaracter){
        String resultado = "'";
        // Single quotes are doubled so the value stays inside the SQL literal
        resultado += String.valueOf(texto).replace("'", "''");
        resultado += "'";
        resultado += ultCaracter;
        return resultado;
    }

    /**
     * Double quotes keep the camel-case identifiers exact in PostgreSQL.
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
