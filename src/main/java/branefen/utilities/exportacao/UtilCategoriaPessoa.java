/*
 * Syncs person categories. findDadosBDMentor returns a SELECT, tagged SELECT and MENTOR, of active
 * CATEGORIA_PESSOA ids and uppercased descriptions, optionally limited to rows updated after the
 * last sync. putDadosBDHorr turns each result row into an upsert on "Categoria" keyed by
 * codCategoria, tagged UPDATE and HORR. It reads column 1 as the id and column 2 as the
 * description. The same category ids reach clients through UtilCliente's codCategoria column.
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

public class UtilCategoriaPessoa {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        String comando = "select distinct(c.id_categoria_pessoa), upper(c.descricao) from CATEGORIA_PESSOA c where c.ativo = 1 ";
        // Only active categories are returned. With a date, only those updated strictly after it
        // are kept. The trailing ";" is added only in this branch.
        if(dataUltimaSincronizacao != null){
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and  c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);

        return i;
    }

    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List comandos = new ArrayList();

        while(rs.next()) {

            // Position 1 is id_categoria_pessoa. A SQL NULL would come back as 0 from getInt.
            Integer idCategoria = rs.getInt(1);
            String descricao = clearAndUpperCaseString(rs.getString(2));

            // The UPDATE runs first and returns the changed rows. The INSERT adds the category
            // only when that returned nothing, so rerunning the same row only updates it.
            String comando = "WITH upsert AS( UPDATE \"Categoria\" SET ";
            comando += montarParametro("descricao"," = ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE ";
            comando += montarParametro("codCategoria", " = ");
            comando += montarVariavel(idCategoria.toString(), " ");
            comando += "returning * ) ";
            comando += "INSERT INTO \"Categoria\"(";
            comando += montarParametro("codCategoria", ", ");
            comando += montarParametro("descricao", ") ");
            comando += " SELECT ";
            comando += montarVariavel(idCategoria.toString(), ", ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);
        }

        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);

        return i;
    }

    /**
     * Cleaning happens before montarVariavel doubles the quotes, so any quote the cleaner leaves
     * in is still escaped.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Null text is concatenated as the word null inside the quotes, not as SQL NULL.
     */
    private String montarVariavel(String texto, String ultCaracter){
        String s = "'";
        // aspas simples dobradas para o literal SQL
        s=s+(texto != null ? texto.replace("'", "''") : texto);
        s=s+"'";
        s=s+ultCaracter;
        return s;
    }

    /**
     * Gives, for example, "codCategoria" followed by the separator.
     */
    private String montarParametro(String texto, String ultCaracter){
        String s = "\"";
        s=s+texto;
        s=s+"\"";
        s=s+ultCaracter;
        return s;
    }

}
