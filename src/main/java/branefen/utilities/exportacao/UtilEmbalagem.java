/*
 * Builds the SQL that copies packaging rows from the source embalagem table into the "Embalagem"
 * table. findDadosBDMentor returns a model with a select of id, name and volume, narrowed to rows
 * updated after the given time when one is supplied. putDadosBDHorr reads a result set in that
 * column order and emits one update-or-insert statement per row. It cleans and upper-cases the
 * name and rescales the volume before writing it to cubagem. The result model carries the
 * statement list for the caller to run.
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

public class UtilEmbalagem {
    // TAB MENTOR EMBALAGEM
    // TABELA HORR : Embalagem
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel newModel = new IntegradorModel();
        // Column order here (id, name, volume) is the order putDadosBDHorr reads by position, so
        // the two must change together.
        String comando = "select distinct(c.id_embalagem), c.nome, c.volume from  embalagem  c";
        // Without a date the query has no filter and returns every packaging row.
        if(dataUltimaSincronizacao != null) {
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando = comando + " where c.data_atualizacao > ";
            comando = comando + date;
            comando = comando + ";";
        }
        newModel.setComandoSql(comando);
        newModel.setTipo(ConstantsTipoComandoBD.SELECT);
        newModel.setMentorHorr(ConstantsIntegrador.MENTOR);
        return newModel;
    }

    public IntegradorModel putDadosBDHorr(ResultSet resultSet) throws SQLException {
        List<String> comandos = new ArrayList<>();

        while(resultSet.next()) {
            Integer id = resultSet.getInt(1);
            String descricao = this.clearAndUpperCaseString(resultSet.getString(2));
            // getDouble yields 0 for a SQL NULL, so a missing volume is written as '0.0'.
            Double volume = resultSet.getDouble(3);
            // The value is divided by 1000 before storage. For example, a volume of 2500 becomes
            // 2.5 and is sent to cubagem as the quoted text '2.5'.
            volume = volume / 1000;

            // The UPDATE in the CTE matches on codEmbalagem and returns its rows. The INSERT that
            // follows fires only when that CTE is empty, so each statement either refreshes or
            // creates the packaging.
            String comando = "WITH upsert AS( UPDATE \"Embalagem\" SET ";
            comando = comando + this.montarParametro("desEmbalagem", " = ");
            comando = comando + this.montarVariavel(descricao, ", ");
            comando = comando + this.montarParametro("cubagem", " = ");
            comando = comando + this.montarVariavel(volume.toString(), " ");
            comando = comando + "WHERE ";
            comando = comando + this.montarParametro("codEmbalagem", " = ");
            comando = comando + this.montarVariavel(id.toString(), " ");
            comando = comando + "returning * ) ";

            // The insert column order (code, cubagem, description) differs from the SET order
            // above and must match the order of values in the SELECT below.
            comando = comando + "INSERT INTO \"Embalagem\"(";
            comando = comando + this.montarParametro("codEmbalagem", ", ");
            comando = comando + this.montarParametro("cubagem", ", ");
            comando = comando + this.montarParametro("desEmbalagem", ") ");

            comando = comando + " SELECT ";
            comando = comando + this.montarVariavel(id.toString(), ", ");
            comando = comando + this.montarVariavel(volume.toString(), ", ");
            comando = comando + this.montarVariavel(descricao, " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);
        }

        IntegradorModel newModel = new IntegradorModel();
        newModel.setTipo(ConstantsTipoComandoBD.UPDATE);
        newModel.setDados(comandos);
        newModel.setMentorHorr(ConstantsIntegrador.HORR);
        return newModel;
    }

    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Single quotes inside the value are doubled so the text stays one SQL literal. For example,
     * "A'B" becomes 'A''B'.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String resultado = "'";
        resultado = resultado + String.valueOf(texto).replace("'", "''");
        resultado = resultado + "'";

        resultado = resultado + ultCaracter;
        return resultado;
    }

    private String montarParametro(String texto, String ultCaracter) {
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";

        resultado = resultado + ultCaracter;
        return resultado;
    }
}
