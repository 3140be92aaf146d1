/*
 * Syncs cities along with their country name and state abbreviation. findDadosBDMentor joins
 * CIDADE to UF and PAIS and returns, tagged SELECT and MENTOR, city, country, state and IBGE code
 * in that order. putDadosBDHorr reads those positions, de-duplicates rows by city-country-state
 * within one call and skips rows whose code is not 7 characters. For each remaining row it emits
 * an upsert on "Cidade" keyed by the three names rather than by the code, tagged UPDATE and HORR.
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
import java.util.HashMap;
import java.util.List;

public class UtilCidade {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();

        // DISTINCT applies to all four columns, so the same city with two different codes can come
        // back twice. putDadosBDHorr's key map handles that case.
        String comando = "select distinct upper(c.descricao), upper(p.descricao), upper(u.sigla), c.COD_IBGE_COMPLETO from CIDADE c " +
                " inner join UF u on u.id_uf = c.id_uf " +
                "inner join PAIS p on p.id_pais = u.id_pais";

        // The base query ends in joins without a WHERE, so the date filter opens with " where".
        if(dataUltimaSincronizacao != null){
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " where c.data_atualizacao > ";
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
        // Acts as a set of keys already emitted during this call. It is created fresh on each
        // call, so de-duplication does not carry over between calls.
        HashMap hConteudo = new HashMap();

        while(rs.next()) {
            String cidade = clearAndUpperCaseString(rs.getString(1));
            String pais = clearAndUpperCaseString(rs.getString(2));
            String uf = clearAndUpperCaseString(rs.getString(3));
            String codIBGE = clearAndUpperCaseString(rs.getString(4));
            // For example, city A, country B and state C give the key "A-B-C".
            String chave = cidade+"-"+pais+"-"+uf;

            if(hConteudo.get(chave) == null){
                // A row whose code, once trimmed, is not exactly 7 characters is dropped and not
                // recorded. A later row with the same key and a valid code still gets through, so
                // the first valid row wins. The length check trims, but the code written is the
                // untrimmed string.
                if (codIBGE != null && codIBGE.trim().length() == 7) {
                    // The UPDATE matches on name, country and state and sets those same three
                    // values again, so in effect it changes only codIBGE. The INSERT runs only
                    // when no row matched.
                    String comando = "WITH upsert AS( UPDATE \"Cidade\" SET ";
                    comando += montarParametro("nomCidade", " = ");
                    comando += montarVariavel(cidade, ", ");
                    comando += montarParametro("nomPais", " = ");
                    comando += montarVariavel(pais, ", ");
                    comando += montarParametro("codIBGE", " = ");
                    comando += montarVariavel(codIBGE, ", ");
                    comando += montarParametro("uf", " = ");
                    comando += montarVariavel(uf, " ");
                    comando += "WHERE ";
                    comando += montarParametro("nomCidade", " = ");
                    comando += montarVariavel(cidade, " AND ");
                    comando += montarParametro("nomPais", " = ");
                    comando += montarVariavel(pais, " AND ");
                    comando += montarParametro("uf", " = ");
                    comando += montarVariavel(uf, " ");
                    comando += "returning * ) ";
                    comando += "INSERT INTO \"Cidade\"(";
                    comando += montarParametro("nomCidade", ", ");
                    comando += montarParametro("nomPais", ", ");
                    comando += montarParametro("codIBGE", ", ");
                    comando += montarParametro("uf", ") ");
                    comando += " SELECT ";
                    comando += montarVariavel(cidade, ", ");
                    comando += montarVariavel(pais, ", ");
                    comando += montarVariavel(codIBGE, ", ");
                    comando += montarVariavel(uf, " ");
                    comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
                    comandos.add(comando);
                    // The key is recorded only after its statement has been added, so skipped rows
                    // never block later ones.
                    hConteudo.put(chave, chave);
                }
            }

        }

        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);

        return i;
    }

    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Wraps the value in single quotes with embedded quotes doubled, then appends the separator
     * (", ", " AND " or " ").
     */
    private String montarVariavel(String texto, String ultCaracter){
        String s = "'";
        // aspas simples dobradas para o literal SQL
        s=s+(texto != null ? texto.replace("'", "''") : texto);
        s=s+"'";
        s=s+ultCaracter;
        return s;
    }

    private String montarParametro(String texto, String ultCaracter){
        String s = "\"";
        s=s+texto;
        s=s+"\"";
        s=s+ultCaracter;
        return s;
    }

}
