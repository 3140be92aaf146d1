/*
 * Builds the SQL that copies payment terms into the "CondicaoPagamento" table. findDadosBDMentor
 * returns a SELECT tagged MENTOR that keeps only active exit terms available on mobile, excluding
 * mutable terms unless they are fixed. putDadosBDHorr turns each result row into a PostgreSQL
 * upsert keyed by the term's id and returns the statements in a model tagged HORR.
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

public class UtilCondicoesPagamento {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel modelo = new IntegradorModel();

        // A term passes if COND_MUTANTE is 0, or if both cond_mutante and mutante_fixa are 1. The
        // name is already uppercased in SQL, and it is cleaned and uppercased again in Java.
        String comando =  "select distinct(c.ID_CONDICOES_PAGAMENTO), upper(c.nome), c.numero_parcelas from CONDICOES_PAGAMENTO c "
                            + " where c.ativo = 1 "
                            + "and c.TIPO_COND_SAIDA = 1 "
                            + "and c.DISPONIVEL_MOBILE = 1 "
                            + "and (c.COND_MUTANTE = 0 or (c.cond_mutante = 1 and c.mutante_fixa = 1)) ";
        
        // A null date selects all matching terms. Otherwise the date literal is appended after
        // ">", with a closing semicolon.
        if (dataUltimaSincronizacao != null) {
            DateUtil util = new DateUtil();
            String date = util.formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        modelo.setComandoSql(comando);
        modelo.setTipo(ConstantsTipoComandoBD.SELECT);
        modelo.setMentorHorr(ConstantsIntegrador.MENTOR);
        
        return modelo;
    }
    
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<String> comandos = new ArrayList<String>();
        String comando = "";
        
        while (rs.next()) {
            Integer id = rs.getInt(1);
            String descricao = clearAndUpperCaseString(rs.getString(2));
            // Under JDBC getInt returns 0 for a NULL instalment count, so such a term is written
            // with qtdParcelas '0'.
            Integer qtdeParcelas = rs.getInt(3);
            // The UPDATE matches on codCondicaoPagamento; if no row matched, the INSERT below adds
            // the term with the same three values.
            comando =  "WITH upsert AS( UPDATE \"CondicaoPagamento\" SET ";
            comando += montarParametro("descricao", " = ");
            // The comma without a following space still gives valid SQL before the next column.
            comando += montarVariavel(descricao, ",");
            comando += montarParametro("qtdParcelas", " = ");
            comando += montarVariavel(qtdeParcelas.toString(), " ");

            comando += "WHERE ";
            comando += montarParametro("codCondicaoPagamento", " = ");
            comando += montarVariavel(id.toString(), " ");
                                    
            comando += "returning * ) ";
            comando += "INSERT INTO \"CondicaoPagamento\"(";
            comando += montarParametro("codCondicaoPagamento", ", ");
            comando += montarParametro("descricao", ", ");
            comando += montarParametro("qtdParcelas", ") ");
                               
            comando += " SELECT "; 
            comando += montarVariavel(id.toString(), ", ");
            comando += montarVariavel(descricao, ", ");
            comando += montarVariavel(qtdeParcelas.toString(), " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }
        
        // The statements stay in ResultSet order; the model is tagged UPDATE even though each
        // statement can insert.
        IntegradorModel modelo = new IntegradorModel();
        modelo.setTipo(ConstantsTipoComandoBD.UPDATE);
        modelo.setDados(comandos);
        modelo.setMentorHorr(ConstantsIntegrador.HORR);
        return modelo;
    }
 
    private String clearAndUpperCaseString(String valor){
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }    
    
    /**
     * Returns the text in single quotes followed by ultCaracter: ("12", " ") gives '12' followed
     * by a space, and null gives 'null'.
     */
    private String montarVariavel(String texto,String ultCaracter){
        String resultado = "'";
        // aspas simples duplicadas para o literal SQL
        resultado = resultado + (texto == null ? null : texto.replace("'", "''"));
        resultado = resultado + "'";
        resultado = resultado + ultCaracter;
        return resultado;
    }    
           
    private String montarParametro(String texto,String ultCaracter){
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";
        resultado = resultado + ultCaracter;
        return resultado;
    }
    
}
